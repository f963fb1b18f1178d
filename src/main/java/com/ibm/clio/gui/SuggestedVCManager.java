package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Correspondence;

import java.util.Hashtable;
import java.util.Vector;

//store the current state of the mapping while generating suggestions
public class SuggestedVCManager
{
  //the correspondences are stored in an ordered manner (according to their confidence)
  
  SchemaViewer _viewer;
  
  //correspondences grouped by target XPath
  Hashtable _byTargetXPath;

  //correspondences keyed by correspondence name
  Hashtable _byName;
  
  int _currentCol;
  int _currentQueryNo;
  int _currentRow;
  String _currentTargetCollPath;
  
  Vector _currentTargetXPath;
  Vector _currentSourceCollPaths;
  
  Vector _multipleVCs;
  
  /**
   * Initial state marks the column, query and row as unset (-1), with empty collections.
   */
  public SuggestedVCManager(SchemaViewer viewer)
  {
    _viewer = viewer;
    _byTargetXPath = new Hashtable();
    _byName = new Hashtable();
    
    resetState();
  }
  
  public void resetState()
  {
    _currentCol = -1;
    _currentQueryNo = -1;
    _currentRow = -1;
    _currentTargetCollPath = ""; 
    
    _currentTargetXPath = new Vector();
    _currentSourceCollPaths = new Vector();
    
    _multipleVCs = new Vector();
  }
  
  /**
   * Erases every multiple suggestion from the viewer before dropping them, so none stays drawn
   * after the list is replaced.
   */
  public void resetMultipleSuggestions()
  {
    for(int i = 0; i < _multipleVCs.size(); i++)
    {
      MultSuggestedValueCorrespondence msvc = (MultSuggestedValueCorrespondence) _multipleVCs.elementAt(i);
      _viewer.eraseSuggCorrespondence(msvc);
    }
    _multipleVCs = new Vector();
  }
  
  /**
   * Correspondences with the same name replace one another. A multiple suggestion never replaces a
   * regular one, and a regular one always replaces a multiple one. Returns false when the existing
   * one is kept.
   */
  public boolean add(Correspondence vc)
  {
    //compare old with new according to confidence
    //added correspondence should replace the old one 
    SuggestedValueCorrespondence evc = (SuggestedValueCorrespondence)_byName.get(vc.getName());
    if(evc != null)
    {
      //in case a multiple correspondence is already added and the new one is multiple as well
      //or both are regular, then rely on confidence for accepting the new one
      if(vc instanceof MultSuggestedValueCorrespondence)
      {
        //a multiple suggestion never replaces a regular one
        if(!(evc instanceof MultSuggestedValueCorrespondence))
        {
           return false;
        }
        if(evc.getConfidence() > ((SuggestedValueCorrespondence)vc).getConfidence())
        {
          return false;                  
        }
      }
      else
      {
        //a regular correspondence always replaces a multiple one, otherwise compare confidence
        if(!(evc instanceof MultSuggestedValueCorrespondence) 
            && evc.getConfidence() > ((SuggestedValueCorrespondence)vc).getConfidence())                     
        {
          return false;          
        }    
      }      
     
      //remove the old correspondence from the list of its target xpath
      Vector list = (Vector) _byTargetXPath.get(evc.getTargetPath());
      // The emptied list stays in the table; only remove() drops empty lists.
      if(list != null)
      {
        list.remove(evc);
      }
    }
    
    //insert it in the hashtable by correspondence name
    _byName.put(vc.getName(), vc);
    
    // Per-target lists are created on first use.
    Vector list = (Vector)_byTargetXPath.get(vc.getTargetPath());
    
    if(list == null)
    {
      list = new Vector();
      _byTargetXPath.put(vc.getTargetPath(), list);        
    }
    
    orderedAdd(list, vc);
    
    return true;
  }
  
  //add the correspondence to the vector of all correspondences for a given target possition
  //add the correspondences in descending order based on confidence & creation order
  protected void orderedAdd(Vector list, Correspondence vc)
  {
    SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence) vc; 
    int i = 0;
    for(int s = list.size(); i < s; i++)
    {
      SuggestedValueCorrespondence svci = (SuggestedValueCorrespondence) list.elementAt(i);
      
      float ithConf = svci.getConfidence();
      float nConf = svc.getConfidence();
      
      //compare the confidence and insert the svc before the 1st svci in the list having a smaller confidence
      if(ithConf <= nConf)
      {
        //in case of equality of confidence, use creation order for ordering added correspondence
        //multiple suggestions come after single suggestions among the ones with the same confidence
        if(Math.abs(ithConf - nConf) < 0.000001 && svc instanceof MultSuggestedValueCorrespondence)
        {
          continue;
        }
        
        list.insertElementAt(svc, i);
        return;
      }      
    }
    
    // Reached when the list is empty or every element has a higher confidence.
    list.add(vc);    
  }
  
  
  /**
   * This overload is chosen only when the static type is MultSuggestedValueCorrespondence. The
   * cast below sends the call to the general add rather than back here.
   */
  public boolean add(MultSuggestedValueCorrespondence msvc)
  {
    if(add((Correspondence)msvc))
    {
      msvc.setVisible(true);
      _viewer.drawCorrespondence(msvc);
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns false when no correspondence with this name is stored. An emptied target list is
   * removed, so lookups for that target then return null.
   */
  public boolean remove(Correspondence vc)
  {
    if(_byName.get(vc.getName()) == null)
    {
      return false;
    }
    
    //remove it also from the hashtable by correspondence name
    _byName.remove(vc.getName());
    
    Vector list = (Vector)_byTargetXPath.get(vc.getTargetPath());
    
    if(list != null)
    {
      list.remove(vc);
      if(list.size() == 0)
      {
        _byTargetXPath.remove(vc.getTargetPath());
      }
    }    
    return true;
  }
  
  //we need to iterate through the vector and discard inappropriate suggestions
  public Vector getSuggestedVCFor(String targetXPath, boolean getMultSuggOnly)
  {
    Vector availableVCs = (Vector)_byTargetXPath.get(targetXPath);
  
    if(availableVCs != null)
    {
      // Work on a copy so filtering never alters the stored ordered list.
      Vector suggestions = new Vector(availableVCs);      
      
      //get only suggestions with available source query collections
      for(int i = 0; i < suggestions.size(); i++)
      {
        Correspondence vc = (Correspondence)suggestions.elementAt(i);
        // Multiple suggestions are always kept. Others are dropped in multiple-only mode, or when
        // any source path's parent collection is not among the current source collections.
        if(vc instanceof MultSuggestedValueCorrespondence)
        {
          continue;
        }
        
        if(getMultSuggOnly)
        {
          suggestions.remove(i);
          // Step back so the element shifted into slot i is not skipped.
          i--;
          continue;
        }
        
        int s = vc.getSourcePaths().size();        
        for(int k = 0; k < s; k++)
        {
        String srcXPath = (String)vc.getSourcePaths().elementAt(k);
        String srcCollPath = getParentPath(srcXPath);
    
        if(!_currentSourceCollPaths.contains(srcCollPath))
        {          
            suggestions.remove(i);
            i--;
            break;
        }      
        }
      }
      
      return suggestions;
    }
    
    // Null, not empty, when the target has no stored suggestions.
    return null;
  }
  
  /**
   * Removes only the suggestions that pass the filter in getSuggestedVCFor; filtered-out ones stay
   * stored.
   */
  public void removeSuggestionsFor(String targetXPath)
  {
    Vector incomingSuggestions = getSuggestedVCFor(targetXPath, false);
    
    if(incomingSuggestions != null)
    {
      for(int i = 0; i < incomingSuggestions.size(); i++)
      {
        remove((Correspondence)incomingSuggestions.elementAt(i));
      }
    }
  }
  
  //we need to iterate through the vector and discard inappropriate suggestions
  public Vector getSuggestedVCFor(String targetXPath, int queryNo)
  {
    Vector availableVCs = (Vector)_byTargetXPath.get(targetXPath);
  
    if(availableVCs != null)
    {
      Vector suggestions = new Vector(availableVCs);      
      
      //get only suggestions with available source query collections
      for(int i = 0; i < suggestions.size(); i++)
      {
        Correspondence vc = (Correspondence)suggestions.elementAt(i);
        int s = vc.getSourcePaths().size();
        
        for(int k = 0; k < s; k++)
        {
        String srcXPath = (String)vc.getSourcePaths().elementAt(k);
        String srcCollPath = getParentPath(srcXPath);
    
        if(!_currentSourceCollPaths.contains(srcCollPath))
        {          
            suggestions.remove(i);
            i--;
            break;
        }      
        }
      }
      
      return suggestions;
    }
    
    return null;
  }
  
  /**
   * Moves the head to the tail and makes the new head the visible, focused one. Returns the stored
   * list itself; lists of size 0 or 1 are returned unchanged.
   */
  public Vector rotateCorrespondences(String targetXPath)
  {
    Vector list = (Vector)_byTargetXPath.get(targetXPath);

    if(list == null)
    {
      return null;
    }      

    if(list.size() < 2)
    {
      return list;
    }
    
    SuggestedValueCorrespondence firstElm = (SuggestedValueCorrespondence)list.firstElement();
    
    firstElm.setVisible(false);
    firstElm.setHasFocus(false);
    list.removeElementAt(0);
    list.add(firstElm);

    firstElm = (SuggestedValueCorrespondence)list.firstElement();
    firstElm.setVisible(true);
    firstElm.setHasFocus(true);
    
    return list;
  }
  
  /**
   * Returns false and redraws nothing when neither the target collection nor the global query
   * index changed.
   */
  public boolean reset(NestedTreeNode targetNode)
  {
    _currentRow = _viewer.selectedRow;
    int coverQueryIndex = _viewer.getClioModel().getMappingState().getCurrentQueryIndex();
    int queryIndex = _viewer.getClioModel().getMappingState().getCurrentQueryGlobalIndex();
    
    targetNode.getXPath();
    String targetParentXPath = getParentPath(targetNode);
    
    boolean targetCollMatch = targetParentXPath.equals(_currentTargetCollPath);
    if(targetCollMatch && queryIndex == _currentQueryNo)
    {
      return false;
    }
    
    // Sibling leaf paths are recollected only when the target collection changes.
    if(!targetCollMatch)
    {
      _currentTargetXPath = new Vector();
      collectSibblingXPaths(targetNode, _currentTargetXPath);
      _currentTargetCollPath = targetParentXPath;
    }      

    // A negative query index leaves the previous source collections in place. Source collections
    // are the distinct parent paths of the current query's source paths.
    if(queryIndex >= 0 && queryIndex != _currentQueryNo)
    {
      _currentSourceCollPaths = new Vector();
      Vector currentVCs = (Vector)_viewer.clioModel.getEngine().getCoverManager().getValueCorrespondencesFor(coverQueryIndex);
            
      for(int i = 0, s = currentVCs.size(); i < s; i++)
      {
        Correspondence vc = (Correspondence)currentVCs.elementAt(i);
        if(vc != null)
        {
          for(int k = 0, srcPathsNum = vc.getSourcePaths().size(); k < srcPathsNum; k++)
          {
          String sourcePath = (String)vc.getSourcePaths().elementAt(k);
          String sourceParentXPath = getParentPath(sourcePath);
          
          if(!_currentSourceCollPaths.contains(sourceParentXPath))
          {
            _currentSourceCollPaths.add(sourceParentXPath);
          }
          }
        }
      }
      
      // _currentCol holds the local query index and _currentQueryNo holds the global one.
      _currentCol = coverQueryIndex;
      _currentQueryNo = queryIndex;
    }
    
    // Any change erases the suggestion lines already drawn.
    _viewer.eraseSuggCorrespondences();
    
    return true;
  }  
  
    /**
     * Same rebuild as in reset, but it also runs for a negative query index and always records the
     * selected row.
     */
    public void setCurrentGUIStatus()
    {
      int coverQueryIndex = _viewer.getClioModel().getMappingState().getCurrentQueryIndex();
      int queryNo = _viewer.getClioModel().getMappingState().getCurrentQueryGlobalIndex();
      
      if(queryNo != _currentQueryNo)
      {
        _currentSourceCollPaths = new Vector();
        Vector currentVCs = (Vector) _viewer.clioModel.getEngine().getCoverManager().getValueCorrespondencesFor(coverQueryIndex);
              
        for(int i = 0, s = currentVCs.size(); i < s; i++)
        {
          Correspondence vc = (Correspondence) currentVCs.elementAt(i);
          if(vc != null)
          {
            for(int k = 0, srcPathsNum = vc.getSourcePaths().size(); k < srcPathsNum; k++)
            {
            String sourcePath = (String)vc.getSourcePaths().elementAt(k);
            String sourceParentXPath = getParentPath(sourcePath);
            
            if(!_currentSourceCollPaths.contains(sourceParentXPath))
            {
              _currentSourceCollPaths.add(sourceParentXPath);
            }
            }
          }
        }
        
        _currentCol = coverQueryIndex;
        _currentQueryNo = queryNo;
      }
      
      _currentRow = _viewer.selectedRow;
    }
    
    public void setVisibleForChildsOf(NestedTreeNode parentNode, boolean isVisible)
    {
      // Refresh the query state first; it runs even when automatic matching is off.
      setCurrentGUIStatus();
      
      if(!_viewer.getClioModel().getOptions().getAutomaticMatching()) return;
      
      NestedTreeNode childNode;
      // Only direct leaf children are affected.
      for(int i = 0, s = parentNode.getChildCount(); i < s; i++)
      {
        childNode = (NestedTreeNode)parentNode.getChildAt(i);
        if (childNode.isLeafNode())
        {
          if(childNode.getXPath() == null) continue;
          
          Vector currentVCs = _viewer.getSuggestedCorrespondences(childNode.getXPath());
          
          if(currentVCs != null)
          {
            for(int j = 0; j < currentVCs.size(); j++)
            {
              SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence)currentVCs.elementAt(j);
              svc.setVisible(isVisible);
            }
          }
        }          
      }
    }
    
    public Vector getSuggestedVCsUnder(NestedTreeNode parentNode)
    {
      //does not return value suggestions under non-leaf nodes
      
      if(!_viewer.getClioModel().getOptions().getAutomaticMatching()) return null;
      
      Vector suggVCs = new Vector();
      
      NestedTreeNode childNode;
      for(int i = 0, s = parentNode.getChildCount(); i < s; i++)
      {
        childNode = (NestedTreeNode)parentNode.getChildAt(i);
        if (childNode.isLeafNode())
        {
          if(childNode.getXPath() == null)
          {
              continue;
          }
          //only the first suggested VC of each leaf is collected
          Vector currentVCs = _viewer.getSuggestedCorrespondences(childNode.getXPath());
          if(currentVCs == null || currentVCs.size() == 0)
          {
            continue;
          }
              
          SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence)currentVCs.firstElement();
            
          suggVCs.add(svc);
        }          
      }
      
      return suggVCs;
    }
      
  public String toString()
  {
    StringBuffer sb = new StringBuffer("SuggestedVCManager: ");
    sb.append("\n_currentCol : " + _currentCol + ", _currentRow : " + _currentRow + ", _currentQueryNo = " + _currentQueryNo);
    sb.append("\n_byTargetXPath : " + _byName); 
    sb.append("\n_currentTargetCollPath : " + _currentTargetCollPath);
    sb.append("\n_currentTargetXPath : " + _currentTargetXPath);
    sb.append("\n_currentSourceCollPaths : " + _currentSourceCollPaths);
    
    return sb.toString();
  }
  
  /**
   * The root yields "/".
   */
  protected String getParentPath(NestedTreeNode targetNode)
  {
    if(targetNode.isRoot()) return "/";
    NestedTreeNode parentNode = (NestedTreeNode)targetNode.getParent();
    return parentNode.getXPath();
  }
  
  /**
   * "/a/b/c" gives "/a/b" and "/a" gives "". A path without "/", such as a constant "abc" of
   * Define Value..., gives "" too.
   */
  protected String getParentPath(String xpath)
  {
    int index = xpath.lastIndexOf("/");
    return xpath.substring(0, Math.max(index, 0));
  }

  /**
   * targetNode must have a parent. Only leaf siblings are collected, including targetNode itself
   * when it is a leaf.
   */
  protected void collectSibblingXPaths(NestedTreeNode targetNode, Vector xpathList)
  {
    NestedTreeNode parentNode = (NestedTreeNode)targetNode.getParent();
    int s = parentNode.getChildCount();
    
    for(int i = 0; i < s; i++)
    {
      NestedTreeNode sibblingNode = (NestedTreeNode)parentNode.getChildAt(i);
    
      if(sibblingNode.isLeafNode())
      {
        xpathList.add(sibblingNode.getXPath());
      }
    }
  }    
}
