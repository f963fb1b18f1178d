package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.util.Collection;

/**
 * Lets other objects repaint the interface and reach its schema viewers without depending on a
 * concrete GUI class.
 */
public interface ClioFrame
{
	/* We just need a way for other objects to cause the interface 
		to repaint and change things after it has been initialized */
	public void repaint();
	
	public SchemaViewer getCurrentSchemaViewer();	

	
	public SchemaViewer registerViewer(SchemaViewer viewer, String id);
	public boolean unregisterViewer(String id);
	
	
	
	public Collection getModelViews();
	
	public void queryButtonPressed(ClioModel model);

	public boolean isApplet();


}
