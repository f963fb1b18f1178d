/*
 * Action listener bound to the Clio model and one record node. Its string constants name accept
 * and ignore commands at the global, local and single-item scope, plus a command that moves to the
 * next choice. actionPerformed only reads the event's source.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SuggestedMatchListener implements ActionListener {

    /**
     * The "GLOBAL" and "LOCAL" prefixes tell the two accept-all and ignore-all scopes apart.
     */
    public static final String ACCEPT_ALL = "GLOBAL Accept All";
    public static final String IGNORE_ALL = "GLOBAL Ignore All";
    
    public static final String ACCEPT_CURRENT = "Accept One";
    public static final String IGNORE_CURRENT = "Ignore One";
    public static final String ROTATE_CHOICE = "Next One";
                        
    
    public static final String ACCEPT_ALL_LOCAL = "LOCAL Accept All";
    public static final String IGNORE_ALL_LOCAL = "LOCAL Ignore All";
    
    ClioModel clioModel;
    
    NestedTreeNode recordNode;

    
    public SuggestedMatchListener(ClioModel model, NestedTreeNode recordNode) {
        clioModel = model;    
        this.recordNode = recordNode; 
    }
    
    
    public void actionPerformed(ActionEvent event) {

        event.getSource();
      
    }
    
}
