/*
 * Defines a tree node holding a VARNODE kind, name, owner, type name, source position, a child
 * list and a parent link; each node gets its own empty child list when created.
 */
package com.talrifen.build.generate.regacy.script;

import java.util.ArrayList;

public class ScriptVarNode {
	VARNODE m_nType;
	String name;
	String owner;
	String typeName;
	int m_npos; // position in source
	ArrayList<ScriptVarNode> m_childList = new ArrayList<ScriptVarNode>();
	ScriptVarNode m_parent;
	
	public enum VARNODE {
     	CYVARNODE_START(-1),      
     	CYVARNODE_NONE(0),       

     	CYVARNODE_VAR(1),         
     	CYVARNODE_LET(2),         
     	CYVARNODE_FUNCTION(3), 
     	CYVARNODE_CLASS(4),      
     	CYVARNODE_BLOCK(5),       
     	CYVARNODE_ARGUMENT(6),   
     	CYVARNODE_EXTENDS(7),   
     	CYVARNODE_IMPLEMENTS(8), 
     	CYVARNODE_GETPROP(9),   
     	CYVARNODE_SETPROP(10)    ; 
     	
     	private final int value;
     	
     	private VARNODE(int value) { 
    		   this.value = value; 
    		 }
    	
    	/**
    	 * Returns the explicit code, which is one less than ordinal(): CYVARNODE_VAR gives 1,
    	 * while its ordinal is 2.
    	 */
    	public int getValue() { 
 		   return value;
 		}   
     
	}
}
