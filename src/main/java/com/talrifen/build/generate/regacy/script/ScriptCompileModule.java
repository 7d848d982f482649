/*
 * Walks script text token by token and builds a tree of ScriptVarNode entries for functions, get
 * and set property accessors, parameters with their types, var and let names, classes with their
 * extends names, and nested blocks. Callers load the text (setText or setScriptInfo) and the
 * version (setScriptVersion), then call the public ParseScriptVariables with a root node. That
 * method creates a ScriptParseUtil over the text and hands it to the private recursive walker.
 * Every recursion level shares that one parser's parse_pos and last_ret, so a nested call resumes
 * where its caller stopped and returns once it meets a closing code. The five-slot BACKINFO ring
 * records the latest token spans, so a function token can look back at the name and operator
 * before it.
 */
package com.talrifen.build.generate.regacy.script;

import com.talrifen.build.generate.generator.Common;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptCompileModule {
	private static Logger logger = LoggerFactory.getLogger(ScriptCompileModule.class);
	/**
	 * Script source that the public ParseScriptVariables hands to a new ScriptParseUtil; the
	 * private setScriptInfo overloads replace or trim it.
	 */
	String 	text;
	private int scriptType;	
	/**
	 * Line offset that grows by the line argument on each call of either private setScriptInfo
	 * overload; initialize sets it back to zero.
	 */
	private int baseLine = 0;
	private int errorPos = 0;
	private int closeLine = 0;
	private int letMaxCount = 0;
	private boolean bUseInclude = true;
	
	/**
	 * getIncludeFileList returns this same list object, so callers change it in place.
	 */
	List<String> arrIncludeFile;		
	ExprTokenList tokenList;
	VariableList objList;
	TokenResult tokenResult;
	ExprToken token;
	/**
	 * Start offset and length of one token, filled by the walker after each FindToken.
	 */
	class BackInfo{ int m_nStart=0;int m_nLen=0;};
	/**
	 * Ring of the last five token spans, newest at index 4. As an instance field it is not reset
	 * per call or per recursion level, so after a nested level returns it holds tokens read inside
	 * that level.
	 */
	BackInfo[] BACKINFO=new BackInfo[5];	
 
	
	public	String getText() {
		return text;
	}
	
	public	void setText(String text) {
		this.text = text;
	}
	
	public ScriptCompileModule()
	{
		text="";
		arrIncludeFile = new ArrayList<String>();
		tokenList = new  ExprTokenList();
		objList = new  VariableList();
		tokenResult = new TokenResult();
		token = new ExprToken();
		// The slots must exist before the walker rotates and writes them.
		for ( int i = 0; i < BACKINFO.length; i++ ) BACKINFO[i] = new BackInfo();
		initialize();
	}

	/**
	 * Resets only the counters and the include flag; text, scriptType, the lists and BACKINFO keep
	 * their values.
	 */
	public void initialize()
	{				
		baseLine = 0;
		closeLine = 0;
		errorPos = 0;	
		letMaxCount = 0;
		bUseInclude = true;	
	}
	
	/**
	 * Empties tokenList and objList but leaves arrIncludeFile as it is.
	 */
	public void clear()
	{
		tokenList.clear();
		objList.clear();
	}
	
	public void setUseInclude( boolean bUse )
	{
		bUseInclude = bUse;
	}

	
	public int getErrorPos() {
		return errorPos;
	}

	public void setErrorPos(int errorPos) {
		this.errorPos = errorPos;
	}
	
	/**
	 * Replaces the text and type without touching baseLine, and returns true in every case.
	 */
	public boolean setScriptInfo( String	str	,int	defaultType )
	{		
		scriptType = defaultType;
		this.text = str;		
		return	true;
	}
	
	/**
	 * Keeps the first len characters of str: for "abcdef" with len 3 the text becomes "abc", with
	 * len 6 the whole string is kept, and a len of zero or less empties it; baseLine then grows by
	 * line.
	 */
	private boolean setScriptInfo(String	str	,int	len	,int line ,int	defaultType )
	{				
		scriptType = defaultType;

		if ( str.length() == len )
		{
			this.text	= str;
		}
		else if ( len > 0 )
		{
			this.text	= str.substring(0 ,len );
		}
		else
		{
			this.text = "";
		}		
				
		baseLine +=	line;
		return	true;
	}
	
	/**
	 * Cuts the current text rather than a new string: unless len equals its length, it keeps
	 * characters from index len up to parsePos, so "abcdefgh" with len 2 and parsePos 5 becomes
	 * "cde". A len of zero or less empties it, and every path adds line to baseLine.
	 */
	private boolean setScriptInfo(int parsePos	,int	len	,int line,	int	defaultType	)
	{					
		scriptType = defaultType;	
		if ( text.length() == len )
		{				
			baseLine +=	line;
			return	true;
		}
		if ( len > 0 )
		{			
			this.text	= text.substring(len	,parsePos );
		}
		else
		{
			text = "";
		}

		baseLine +=	line;
		return	true;
	}
	
	/**
	 * Version passed to the parser and compared by the walker; while it is null, the Es6-only
	 * checks never match.
	 */
	Common.JS_SCRIPT_VER enJsVer;
	public	void setScriptVersion( Common.JS_SCRIPT_VER enJsVer )
	{
		this.enJsVer = enJsVer;
	}
	public	Common.JS_SCRIPT_VER getScriptVersion()
	{
		return this.enJsVer;
	}
	
	public	int getScriptType() {
		return scriptType;
	}

	public	void setScriptType(int scriptType) {
		this.scriptType = scriptType;
	}
	public	List<String>  getIncludeFileList() {
		return arrIncludeFile;
	}	
	/**
	 * Returns false only for a null root; otherwise parses the whole current text into retNode and
	 * returns true, whatever the walker found. A new ScriptParseUtil is made per call, so parse
	 * positions never carry over between calls.
	 */
	public	boolean ParseScriptVariables( ScriptVarNode retNode ,boolean bIncludeFuncParent )
	{
		if ( retNode == null  ) return false;		
		ScriptParseUtil	parse =	new ScriptParseUtil();		
		parse.Set( text );		
		parse.SetScriptVersion( enJsVer );		
        ParseScriptVariables( parse, retNode, bIncludeFuncParent );
        return true;
	}
	/**
	 * Each call first adds a CYVARNODE_START marker at position 0 under retNode, then reads tokens
	 * until the text ends or a closing code (8478 or 8510) returns control. The loop treats
	 * parse_pos as the start of the token FindToken just reported; each case must advance it past
	 * what it consumes, or the same token is read again.
	 */
	private boolean ParseScriptVariables( ScriptParseUtil parseInfo ,ScriptVarNode retNode ,boolean bIncludeFuncParent)
	{								
		ScriptVarNode node = new ScriptVarNode();
		retNode.m_childList.add( node );
		node.m_parent =  retNode;
		node.m_nType = ScriptVarNode.VARNODE.CYVARNODE_START;
		node.m_npos = 0;		
		
		String funcStr;
		
		// This local shadows the field of the same name.
		TokenResult tokenResult = new TokenResult();
		int ret, tlen;
		while ( ( ret = parseInfo.FindToken( tokenResult ) ) > 0 )
		{
			tlen =  tokenResult.tlen;			
			
			// Rotates the slot objects instead of allocating, reusing the oldest as the newest.
			// For "a.b = function", when the function token is read, slot 1 holds the dot, slot 2
			// holds b and slot 3 holds the equals sign.
			BackInfo oldest = BACKINFO[0];
			BACKINFO[0] = BACKINFO[1];
			BACKINFO[1] = BACKINFO[2];
			BACKINFO[2] = BACKINFO[3];
			BACKINFO[3] = BACKINFO[4];		
			BACKINFO[4] = oldest;
			BACKINFO[4].m_nStart = parseInfo.parse_pos;
			BACKINFO[4].m_nLen = tlen;			
			
			switch ( ret )
			{			
			// Contents after the consumed 8222 token are walked at a new level under the same
			// parent, so declarations inside join retNode's children; that level returns at its
			// closing code.
			case 8222 :
				{
					parseInfo.parse_pos = parseInfo.parse_pos + tlen;
					ParseScriptVariables( parseInfo, retNode, bIncludeFuncParent );	
				}
				break;
			case 8238 :
				{											
					// the opening token is found again first, so it seeds the bracket stack
					int lastret_s =  8238;			
					// Skips to the matching close without recording declarations. 8222, 8238 and
					// 8254 are pushed, and 8478, 8494 and 8510 pop only when the top holds 8222,
					// 8238 and 8254 respectively. The loop stops once the stack empties or a
					// closer does not match. This local shadows the tokenList field.
					ArrayList< Integer > tokenList = new ArrayList< Integer >();					
					int ret_s;
					int tlen_s = 0;										
					while ( ( ret_s = parseInfo.FindToken( tokenResult ) ) > 0 )
					{
						tlen_s =  tokenResult.tlen;
						if ( ret_s == 8478 )
						{	
							if ( tokenList.get(tokenList.size()-1) == 8222 )
							{	
								tokenList.remove(tokenList.size()-1);	
								if ( tokenList.size() <= 0 ) break;
							}
							else
								break;
						}
						else if ( ret_s == 8494 )
						{
							if ( tokenList.get(tokenList.size()-1) == 8238 )
							{	
								tokenList.remove(tokenList.size()-1);	
								if ( tokenList.size() <= 0 ) break;
							}
							else
								break;
						}
						else if ( ret_s == 8510 )
						{
							if ( tokenList.get(tokenList.size()-1) == 8254 )
							{	
								tokenList.remove(tokenList.size()-1);
								if ( tokenList.size() <= 0 ) break;
							}
							else
								break;
						}
						else if ( ret_s == 8222 || ret_s == 8238 || ret_s == 8254 )
							tokenList.add(ret_s);					
						else if ( ret_s == 13436 
								&& ( lastret_s == 8222 || lastret_s == 8238 || lastret_s == 8254 				
										|| lastret_s == 0 || (lastret_s&0xf000) == 12288
										|| ( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && (lastret_s == 21104 ||  lastret_s == 20768) ) ) )
						{				
							// When the previous code allows it, the span FindRegExpEnd measures is
							// skipped as one token. Codes from 12288 to 16383 qualify because
							// their top four bits equal 0x3000, and a negative result ends the
							// skip loop.
							tlen_s = parseInfo.FindRegExpEnd( parseInfo.parse_pos, parseInfo.text_len-parseInfo.parse_pos );
							if ( tlen_s <  0 ) break; 				
						}

						lastret_s =  ret_s;
						parseInfo.parse_pos +=  tlen_s;
					}
				}
				// A break above leaves the closing token unconsumed, so the outer loop reads it
				// next and handles it by its own case.
				break;
			// Either closing code consumes itself, records itself in last_ret and ends this level;
			// at the top level this ends the whole parse early.
			case 8510 :	
				parseInfo.parse_pos +=  tlen;
				parseInfo.last_ret = ret;
				return true;
							
			case 8478:	
				parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
				parseInfo.last_ret = ret;
				return true;
			// Opens a CYVARNODE_BLOCK child positioned just past the 8254 token and walks the
			// block with that node as parent.
			case 8254:	
				{
					parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
					node = new ScriptVarNode();
					retNode.m_childList.add(node );
					node.m_parent =  retNode;
					node.m_nType = ScriptVarNode.VARNODE.CYVARNODE_BLOCK;
					node.m_npos = parseInfo.parse_pos;
					ParseScriptVariables( parseInfo ,node ,bIncludeFuncParent );
				}
				break;
			
			case 13436 :			
				// For example, a last_ret of 14352 gives 14352 & 0xf000 = 12288, so the span is
				// measured. When FindRegExpEnd fails, only the single token is skipped and
				// last_ret becomes 13436.
				if ( parseInfo.last_ret == 8222 || parseInfo.last_ret == 8238 || parseInfo.last_ret == 8254 ||parseInfo.last_ret == 0 
						|| (parseInfo.last_ret&0xf000) == 12288 
						|| ( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && (parseInfo.last_ret == 21104 ||  parseInfo.last_ret == 20768) ) )
				{
					int pos;
					pos = parseInfo.FindRegExpEnd( parseInfo.parse_pos, parseInfo.text_len-parseInfo.parse_pos );				
					if ( pos < 0 ) parseInfo.last_ret = ret;
					else tlen = pos;
				}
				parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;	
				break;
				
			case 20528 :	// function
			{				
				parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
				ScriptVarNode.VARNODE nType = ScriptVarNode.VARNODE.CYVARNODE_FUNCTION;
				// BACKINFO[3] is the token just before this one. Its text chooses between the
				// assignment form, named from slot 2, and the declaration form, named by the next
				// token.
				funcStr = parseInfo.text.substring( BACKINFO[3].m_nStart, parseInfo.text.length());
				
				String checkFunction = funcStr.substring( 0,BACKINFO[3].m_nLen);
				
				if (checkFunction.compareToIgnoreCase( "=" ) == 0)
				{	
					String owner = ""; 
					String dotStr = parseInfo.text.substring( BACKINFO[1].m_nStart, parseInfo.text.length());     
					String dot = dotStr.substring( 0,BACKINFO[1].m_nLen);     
					String fnameStr = parseInfo.text.substring( BACKINFO[2].m_nStart, parseInfo.text.length());
					String fname = fnameStr.substring( 0,BACKINFO[2].m_nLen);
					// function start
					int  nStart = BACKINFO[2].m_nStart;
					// The owner is looked up only when requested and only when slot 1 holds a dot,
					// starting from the character just before the dot.
					if ( bIncludeFuncParent && dot.compareToIgnoreCase( "." ) == 0 )
					{
						int nFStart = BACKINFO[1].m_nStart - 1;					
						owner = FindOwnerString(parseInfo.text , nFStart);														
					}	
					// A name of get or set marks an accessor whose real name is the next 4624
					// token; if another code follows, continue drops this function and resumes the
					// main loop.
					if ( fname.compareTo("get") == 0 )
					{
						nType = ScriptVarNode.VARNODE.CYVARNODE_GETPROP;		
						parseInfo.parse_pos =  parseInfo.parse_pos + tlen;
						ret = parseInfo.FindToken( tokenResult );		
						tlen = tokenResult.tlen;
						if ( ret != 4624 ) continue;
						fname = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);						
					}
					else if ( fname.compareTo("set") == 0 )
					{
						nType = ScriptVarNode.VARNODE.CYVARNODE_SETPROP;		
						parseInfo.parse_pos =  parseInfo.parse_pos + tlen;
						ret = parseInfo.FindToken( tokenResult );		
						tlen = tokenResult.tlen;
						if ( ret != 4624 ) continue;
						fname = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);						
					}
					node = new ScriptVarNode();
					retNode.m_childList.add(node );
					node.m_parent =  retNode;
					node.m_nType = nType;
					node.m_npos =  nStart;
					node.owner = owner;
					node.name = fname;	
				}
				else
				{			
					ret = parseInfo.FindToken( tokenResult );
					tlen = tokenResult.tlen;
					
					// Anything but a 4624 name after the function token drops the declaration,
					// because the function token was already consumed above.
					if ( ret != 4624 ) continue;		
					
					ScriptVarNode.VARNODE nTypee = ScriptVarNode.VARNODE.CYVARNODE_FUNCTION;
					String fname = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);
					if ( fname.compareTo("get") == 0 )
					{
						nTypee = ScriptVarNode.VARNODE.CYVARNODE_GETPROP;		
						parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
						ret = parseInfo.FindToken( tokenResult );		
						tlen = tokenResult.tlen;
						if ( ret != 4624 ) continue;
						fname = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);												
					}
					else if ( fname.compareTo("set") == 0 )
					{
						nTypee = ScriptVarNode.VARNODE.CYVARNODE_SETPROP;		
						parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
						ret = parseInfo.FindToken( tokenResult );		
						tlen = tokenResult.tlen;
						if ( ret != 4624 ) continue;
						fname = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);												
					}
					node = new ScriptVarNode();
					retNode.m_childList.add(node );
					node.m_parent =  retNode;
					node.m_nType = nTypee;
					// The position is that of the name, and the name is consumed before the
					// parameter list is read.
					node.m_npos =  parseInfo.parse_pos;
					node.name = fname;	
					parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
				}
				
				ret = parseInfo.FindToken( tokenResult );		
				tlen = tokenResult.tlen;			
				// Each 4624 parameter becomes a CYVARNODE_ARGUMENT child of the function node.
				// 20768 moves to the next one, 8478 is consumed and ends the list, and any other
				// code stops reading without being consumed.
				if ( ret == 8222 ) 
				{
					parseInfo.parse_pos =  parseInfo.parse_pos + tlen; // '('								
					String  typeName = "";
									
					while ( ( ret = parseInfo.FindToken( tokenResult ) ) > 0 )
					{	
									
						tlen = tokenResult.tlen;		
						if ( ret == 4624 ) 
						{						
							ScriptVarNode argNode;				
							argNode = new ScriptVarNode();
							node.m_childList.add( argNode );
							typeName = "";
							argNode.m_parent =  node;
							argNode.m_nType = ScriptVarNode.VARNODE.CYVARNODE_ARGUMENT;
							argNode.m_npos =  parseInfo.parse_pos;
							argNode.name = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);
							parseInfo.parse_pos =  parseInfo.parse_pos + tlen;					
							
							ret = parseInfo.FindToken( tokenResult );
							tlen = tokenResult.tlen;
							// An optional type follows 14352: 4624 and 4642 parts are appended and
							// 14606 adds a dot, so the tokens a, 14606, b give typeName "a.b".
							// typeName is reset for every new parameter.
							if ( ret == 14352 )
							{
								tlen = tokenResult.tlen;
								parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
								
								while ( ( ret = parseInfo.FindToken( tokenResult ) ) > 0 )
								{
									tlen = tokenResult.tlen;	
									if ( ret == 4624 )
									{
										argNode.typeName = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);								
										typeName = typeName + argNode.typeName;
										argNode.typeName = typeName;
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
									}
									else if ( ret == 14606 )
									{
										typeName = argNode.typeName;
										typeName = typeName + ".";
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
									}
									else if ( ret == 4642 )
									{					
										argNode.typeName = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);								
										typeName = typeName + argNode.typeName;
										argNode.typeName = typeName;
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
									}
									else
									{
										break;
									}
								}						
							}					
						}
						if ( ret == 20768 ) 
						{					
							parseInfo.parse_pos =  parseInfo.parse_pos + tlen;						
						}					
						else if ( ret == 8478 ) 
						{						
							parseInfo.parse_pos =  parseInfo.parse_pos + tlen;
							break;
						}
						else break;
					}				
				}
				// After the list, 14352 followed by 4624 stores the function's own typeName; the
				// code read after that decides whether a body is walked.
				ret = parseInfo.FindToken( tokenResult );		
				tlen = tokenResult.tlen;
				if ( ret == 14352 ) 
				{					
					parseInfo.parse_pos =  parseInfo.parse_pos + tlen;										
					ret = parseInfo.FindToken( tokenResult );		
					tlen = tokenResult.tlen;
					if ( ret == 4624 ) 
					{												
						node.typeName =  text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);
						parseInfo.parse_pos =  parseInfo.parse_pos + tlen;						
						ret = parseInfo.FindToken( tokenResult );		
						tlen = tokenResult.tlen;
					}					
				}				
				
				// The body is walked with the function node as parent, so its declarations nest
				// under the function.
				if ( ret == 8254 ) 
				{						
					parseInfo.parse_pos =  parseInfo.parse_pos + tlen;
					ParseScriptVariables( parseInfo, node ,bIncludeFuncParent);
				}
			}
		break;
			// Each 4624 name becomes a VAR or LET child of retNode, chosen by the keyword code
			// still held in ret. 20768 moves to the next name, 20752 is consumed and ends the
			// statement, and any other code ends it unconsumed.
			case 21152 : // var
			case 21153 : // let
				{								
					parseInfo.parse_pos =  parseInfo.parse_pos + tlen;						
					int tlen_s = 0;																			
					int	ret_s;										
					while ( ( ret_s  = parseInfo.FindToken( tokenResult ) ) > 0 )
					{
						if ( ret_s  == 	4624)
						{
							node = new ScriptVarNode();
							retNode.m_childList.add(node );
							node.m_parent =  retNode;
							node.m_nType = ( ret  == 	21153 ? ScriptVarNode.VARNODE.CYVARNODE_LET :ScriptVarNode.VARNODE.CYVARNODE_VAR);
							node.m_npos = parseInfo.parse_pos;
							tlen_s = tokenResult.tlen;
							node.name =  parseInfo.text.substring( parseInfo.parse_pos, parseInfo.parse_pos + tlen_s );
							parseInfo.parse_pos =  parseInfo.parse_pos + tlen_s;
						
							ret_s = parseInfo.FindToken( tokenResult );		
							tlen_s = tokenResult.tlen;
							// Type tokens after 14352 each overwrite typeName, so only the last
							// 4624 or 4642 part is kept; 14606 tokens are consumed without being
							// stored.
							if ( ret_s == 14352 )
							{						
								parseInfo.parse_pos =  parseInfo.parse_pos + tlen_s;
								while ( ( ret_s = parseInfo.FindToken( tokenResult ) ) > 0 )
								{
									tlen_s = tokenResult.tlen;
									if ( ret_s == 4624 )
									{
										node.typeName = parseInfo.text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen_s);
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen_s;
									}
									else if ( ret_s == 14606 )
									{					
										parseInfo.parse_pos =  parseInfo.parse_pos + tlen_s;
									}
									else if ( ret_s == 4642 )
									{
										node.typeName = parseInfo.text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen_s);
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen_s;
									}
									else
									{
										break;
									}
								}						
							}
							// The part after 13825 is consumed: 4624 tokens replace typeName, and
							// at 8222 the length from FindParenEnd is skipped, plus one more token
							// after it.
							if ( ret_s == 13825 )
							{
								parseInfo.parse_pos =  parseInfo.parse_pos + tlen_s;
								while ( ( ret_s = parseInfo.FindToken( tokenResult ) ) > 0 )
								{
									tlen_s = tokenResult.tlen;
									if ( ret_s == 4624 )
									{
										node.typeName = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen_s);
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen_s;
									}
									else if ( ret_s == 8222 )
									{
										int len = FindParenEnd( parseInfo );													
										parseInfo.parse_pos =  parseInfo.parse_pos +  len;		
										parseInfo.FindToken( tokenResult );		
										tlen_s = tokenResult.tlen;
										parseInfo.parse_pos =  parseInfo.parse_pos +  tlen_s;
									}
									else
									{
										break;
									}
								}
							}
						}
						if( ret_s == 20768)
						{
							parseInfo.parse_pos +=  tlen_s;
							tlen_s = tokenResult.tlen;
						}
						else if( ret_s == 20752)
						{
							parseInfo.parse_pos =  parseInfo.parse_pos +  tlen_s;
							break;
						}
						else
						{														
							break;
						}								
					}
				}
				break;
			// Creates a CYVARNODE_CLASS child named by the following 4624 token; without that name
			// nothing is recorded and only the leading token is consumed.
			case 22560 :
				parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
				ret = parseInfo.FindToken( tokenResult );		
				tlen = tokenResult.tlen;
				if ( ret == 4624 )
				{											
					node = new ScriptVarNode();
					retNode.m_childList.add(node );
					node.m_parent =  retNode;
					node.m_nType = ScriptVarNode.VARNODE.CYVARNODE_CLASS;
					node.m_npos = parseInfo.parse_pos;
					node.name = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);							
					parseInfo.parse_pos =  parseInfo.parse_pos + tlen;					
					// In the header, a 4624 after 22576 becomes a CYVARNODE_EXTENDS child, and
					// 4624, 22608 and 14606 are passed over. Any other code ends the header
					// unconsumed; if it is 8254, the body is walked with the class node as parent.
					while ( ( ret = parseInfo.FindToken( tokenResult ) ) > 0 )
					{
						tlen = tokenResult.tlen;
						if ( ret == 22576 )
						{
							parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
							ret = parseInfo.FindToken( tokenResult );		
							tlen = tokenResult.tlen;
							if ( ret == 4624 )
							{													
								ScriptVarNode subNode = new ScriptVarNode();
								node.m_childList.add(subNode );
								subNode.m_parent =  node;
								subNode.m_nType = ScriptVarNode.VARNODE.CYVARNODE_EXTENDS;
								subNode.m_npos = parseInfo.parse_pos;
								subNode.name = text.substring(parseInfo.parse_pos,  parseInfo.parse_pos + tlen);									
								parseInfo.parse_pos =  parseInfo.parse_pos + tlen;		
							}
						}
						else
						if ( ret != 4624
								&& ret != 22608 
								&& ret != 14606 )
						{
							break;
						}
						else
						{
							parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
						}					
					}
					if ( ret == 8254 )
					{												
						parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
						ParseScriptVariables( parseInfo, node ,bIncludeFuncParent);
					}
				}				
				break;
			// Any other code is consumed without creating a node.
			default :
				parseInfo.parse_pos =  parseInfo.parse_pos +  tlen;
			break;
			}
		}
		// Reaching the end of the text resets last_ret to 0, which the 13436 case treats like a
		// start position.
		parseInfo.last_ret = 0;
		return true;
	}
	
}
