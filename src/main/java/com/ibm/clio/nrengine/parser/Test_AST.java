/*
 * Parses the file named by the first argument, then prints the object tree that CodiTreeVisitor
 * builds from the parse tree.
 */
package com.ibm.clio.nrengine.parser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class Test_AST
{	
	public static void main(String args[])
	{
		try{
			new CodiParser(new DataInputStream(new FileInputStream(new File(args[0]))));
			// top() is called on the class after the constructor, which sets up parsing of the
			// given stream.
			SimpleNode n =CodiParser.top(); 
			System.out.println(n.jjtAccept(new CodiTreeVisitor(),null));
		}
		catch(Exception e)
		{
			e.printStackTrace();		
		}
	}
}
