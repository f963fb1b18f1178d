package com.ibm.clio.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one object in a drag: as itself, in a flavor of its own class, or as its string.
 */
public class GenericTransferable implements Transferable {

	protected Object data;
	protected DataFlavor[] flavors;

	public GenericTransferable(Object data) {
		this.data = data;
		flavors = new DataFlavor[] {
			new DataFlavor(data.getClass(), data.getClass().getName()),
			DataFlavor.stringFlavor };
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavors[0].equals(flavor) || flavors[1].equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavors[0].equals(flavor))
			return data;
		if (flavors[1].equals(flavor))
			return data.toString();
		throw new UnsupportedFlavorException(flavor);
	}
}
