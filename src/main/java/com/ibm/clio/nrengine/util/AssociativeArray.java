package com.ibm.clio.nrengine.util;

import java.util.Collection;
import java.util.Vector;

/**
* "Mapping" with duplicate keys possible
 *
 * @see DuplicateException
 */


public class AssociativeArray implements Cloneable {

    /**
     * _keys and _values are parallel: position i of one pairs with position i of the other, so
     * every change must touch both.
     */
    private Vector _keys;
    private Vector _values;

    /**
     * Constructor
     */
    public AssociativeArray() {
        _keys = new Vector();
        _values = new Vector();
    }

    /**
     * Constructor
     */
    public AssociativeArray(int size) {
        _keys = new Vector(size);
        _values = new Vector(size);
    }

    /**
     * Constructor
     */
    public AssociativeArray(Vector keys, Vector values) {
        // The given vectors are used directly, not copied, and must have the same length.
        _keys = keys;
        _values = values;
    }

    /**
     * Returns a copy of the array
     */
    public Object clone() {
        try {
            AssociativeArray a = (AssociativeArray) super.clone();
            // The vectors are copied, but the keys and values themselves are shared with the copy.
            a._keys = (Vector) _keys.clone();
            a._values = (Vector) _values.clone();
            return a;
        } catch (CloneNotSupportedException e) {
            // it's Cloneable, so this won't happen
            throw new InternalError();
        }
    }

    /**
     * Add an element to this array (appending it).
     * If the key already exists, the method throws
     * an exception
     * @param  key    key of the new entry
     * @param  value  value of the new entry
     * @exception DuplicateException
     */
    public AssociativeArray addElement(Object key, Object value)
        throws DuplicateException {
        // Linear scan calling equals on stored keys, so stored keys must not be null.
        int j = size();
        for (int i = 0; i < j; i++) {
            if (_keys.elementAt(i).equals(key)) {
                throw new DuplicateException(
                    "AssociativeArray::addElement : key "
                        + key
                        + " already exists");
            }
        }

        _keys.addElement(key);
        _values.addElement(value);

        return this;
    }

    /**
     * Add an element to this array.  If the key already
     * exists the service is performed (INDEX based) so that
     * key, value pairs continue to be consistent
     * @param  key    key of the new entry
     * @param  value  value of the new entry
     */
    public AssociativeArray forceAddElement(Object key, Object value) {
        // No duplicate check; later key lookups see only the first matching entry.
        _keys.addElement(key);
        _values.addElement(value);

        return this;
    }

    /**
     * Updates the value associated with a given key
     * @param  key    key of the new entry
     * @param  value  value of the new entry
     */
    public AssociativeArray insertElement(Object key, Object value) {
        // Only the first matching entry is removed and the pair is re-added at the end, so its
        // position changes. A second entry with the same key makes the re-add fail with
        // InternalError.
        removeElement(key);
        try {
            addElement(key, value);
        } catch (DuplicateException e) {
            throw new InternalError();
        }

        return this;
    }

    /**
     * Get a list of all the keys 
     * @return list of keys
     */
    public Object[] getKeyList() {
        // Returns null, not an empty array, when there are no keys.
        if (size() == 0) {
            return null;
        }
        Object[] list = new Object[size()];

        int j = size();
        for (int i = 0; i < j; i++) {
            list[i] = _keys.elementAt(i);
        }

        return list;
    }

    /**
     * Get a list of the values associated with keys
     */
    public Collection getValues() {
        // The live vector is returned; changing it alters this array and can break the key-value
        // pairing.
        return _values;
    }

    public Collection getKeys() {
        return _keys;
    }

    /**
     * Get the key at the ith position
     * @param      i -> position to be retrieved
     * @return     object which is the key
     */
    public Object keyAt(int i) {
        return _keys.elementAt(i);
    }

    /**
     * Get the element at the ith position
     * @param      i -> position to be retrieved
     * @return     object which is the element
     */
    public Object elementAt(int i) {
        return _values.elementAt(i);
    }

    /**
     * Set the key at the ith position.  This raises DuplicateException
     * if the key exists in the array
     * @param      i -> position
     * @param      key -> new key value
     * @exception  DuplicateException
     */
    public void setKeyAt(int i, Object key) throws DuplicateException {
        int j = size();
        for (int k = 0; k < j; k++) {
            // Position i itself is included, so setting the key already at i throws.
            if (_keys.elementAt(k).equals(key)) {
                throw new DuplicateException(
                    "AssociativeArray::setKeyAt : key "
                        + key
                        + " already exists");
            }
        }

        _keys.setElementAt(key, i);
    }

    /**
     * Set the key at the ith position.  This performs the operation
     * in a position base mode so that key value pairs are still 
     * consistent
     * @param      i -> position
     * @param      key -> new key value
     */
    public void forceSetKeyAt(int i, Object key) {
        // Duplicate keys are allowed here.
        _keys.setElementAt(key, i);
    }

    /**
     * Set the element at the ith position.  This does not affect
     * the key value present at the same position.
     * @param      i -> position
     * @param      value -> new element value
     */
    public void setElementAt(int i, Object value) {
        _values.setElementAt(value, i);
    }

    /**
     * Get the element associated with a given key. If the key does not
     * exist, NULL is returned.
     * @param      key -> key value
     * @return     value associated with the key
     */
    public Object getElement(Object key) {
        // First match wins; null can also mean the key maps to a stored null.
        int j = size();
        for (int i = 0; i < j; i++) {
            if (_keys.elementAt(i).equals(key)) {
                return _values.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Get the position of a given key in the array
     * @param      key -> key value
     * @return     position index, -1 if key not found
     */
    public int getKeyPosition(Object key) {
        int j = size();
        for (int i = 0; i < j; i++) {
            if (_keys.elementAt(i).equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get the position of a given element in the array
     * @param      element -> element value
     * @return     position index, -1 if element not found
     */
    public int getElementPosition(Object element) {
        int j = size();
        for (int i = 0; i < j; i++) {
            if (_values.elementAt(i).equals(element)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Update a value associated with a given key. Note that this
     * does not add the value as a new key if it does not exist.
     * @param      key -> key value
     * @param      elm -> new value
     */
    public void setElement(Object key, Object elm) {
        // Does nothing if the key is absent.
        int j = size();
        for (int i = 0; i < j; i++) {
            if (_keys.elementAt(i).equals(key)) {
                _values.setElementAt(elm, i);
                return;
            }
        }
    }

    /**
     * Safely remove from the array a key and its associated value.
     * @param      key -> key value
     */
    public void removeElement(Object key) {
        int j = size();
        for (int i = 0; i < j; i++) {
            // Only the first match is removed.
            if (_keys.elementAt(i).equals(key)) {
                _values.removeElementAt(i);
                _keys.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Remove from the array a key and its associated value.
     * @param      pos -> position
     */
    public void removeElement(int pos) {
        _values.removeElementAt(pos);
        _keys.removeElementAt(pos);
    }

    /**
     * Reset the entire array
     */
    public void removeAllElements() {
        // Fresh vectors, so vectors obtained from getKeys, getValues or the constructor no longer
        // track this array.
        _keys = new Vector();
        _values = new Vector();
    }

    /**
     * Returns the size of the associative array (number of pairs)
     * @return      integer size
     */
    public int size() {
        return _keys.size();
    }

    public boolean isEmpty() {
        if (_keys.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        int j = size();
        for (int i = 0; i < j; i++) {
            buf.append(
                "" + _keys.elementAt(i) + " -> " + _values.elementAt(i) + "\n");
        }
        return buf.toString();
    }

    /**
     * e.g. keys a, b with values 1, 2, "=" and ", " give "a=1, b=2"; empty gives "".
     */
    public String toString(String delimAssign, String sep) {
        StringBuffer buf = new StringBuffer();
        if (size() == 0)
            return "";
        buf.append(
            "" + _keys.elementAt(0) + delimAssign + _values.elementAt(0));
        int j = size();
        for (int i = 1; i < j; i++) {
            buf.append(
                sep
                    + _keys.elementAt(i)
                    + delimAssign
                    + _values.elementAt(i));
        }
        return buf.toString();
    }

    /**
     * Selection sort, quadratic in size; every value must be a Float or a ClassCastException is
     * thrown.
     */
    public void sortByFloatValueDesc() {
        // The copy holds the data while the live vectors are refilled in sorted order.
        AssociativeArray clone = (AssociativeArray) clone();
        removeAllElements();
        float max = Float.NEGATIVE_INFINITY;
        int maxIndex = 0;

        while (clone.size() > 0) {

            for (int j = 0; j < clone.size(); j++) {
                // Strict comparison keeps equal values in their existing order, e.g. 2, 5a, 5b
                // becomes 5a, 5b, 2.
                if (((Float) clone.elementAt(j)).floatValue() > max) {
                    maxIndex = j;
                    max = ((Float) clone.elementAt(j)).floatValue();
                }
            }

            _keys.addElement(clone.keyAt(maxIndex));
            _values.addElement(clone.elementAt(maxIndex));

            // remove by position, keys may be duplicated
            clone.removeElement(maxIndex);
            max = Float.NEGATIVE_INFINITY;
            maxIndex = 0;
        }
    }

    public boolean containsKey(Object key) {

        int j = size();
        for (int i = 0; i < j; i++) {
            if (_keys.elementAt(i).equals(key)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Applied to both vectors so they grow together.
     */
    public void ensureCapacity(int i) {
        _keys.ensureCapacity(i);
        _values.ensureCapacity(i);
    }

}
