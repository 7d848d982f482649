/*
 * Walks a parsed script tree and rebuilds its text into scriptBuffer, acting only on parser error
 * nodes and on the function node covering the whole source. In strip mode (bInclude false), each
 * colon error node removes parameter types, and the whole-source function copies the rest. In
 * include mode, string error nodes naming a .xjs or .js file after an "include" keyword are
 * recorded. Leaving the whole-source function then emits one registration call per include, the
 * source with each include replaced by a call, and a wrapper chosen by the output type.
 * copiedEndPos tracks how much source has been written, so edits must arrive in source order.
 */
package com.talrifen.build.generate.script;

import com.talrifen.build.generate.data.IncludeInfo;
import com.talrifen.build.generate.data.OutputArgument;
import com.talrifen.build.generate.generator.Common;
import com.oracle.js.parser.Source;
import com.oracle.js.parser.TokenType;
import com.oracle.js.parser.ir.ErrorNode;
import com.oracle.js.parser.ir.FunctionNode;
import com.oracle.js.parser.ir.LexicalContext;
import com.oracle.js.parser.ir.Node;
import com.oracle.js.parser.ir.visitor.NodeVisitor;

import java.util.ArrayList;
import java.util.List;

public class ScriptConvertor  extends NodeVisitor<LexicalContext>
{
	Source source;
	private final StringBuilder scriptBuffer = new StringBuilder();
	private static final String EOLN = "\n";
	/**
	 * Offset in the source up to which text has already been emitted; each edit copies from here
	 * to its own start, then moves it past the replaced text.
	 */
	int copiedEndPos;
	int opt;
	boolean bInclude;
	boolean bUseInclude;
	Node previousNode;
	OutputArgument argument;
	List<IncludeInfo> arrIncludeInfo;
	
	public ScriptConvertor(Source source, OutputArgument arg, int opt, boolean bInclude, boolean bUseInclude) {
		this(true, true);
		this.source = source;
		this.argument = arg;
		this.opt = opt;
		this.copiedEndPos = 0;
		this.bInclude = bInclude;
		this.bUseInclude = bUseInclude;
		this.arrIncludeInfo = new ArrayList<IncludeInfo>();
		this.arrIncludeInfo.clear();
		this.bHasError = false;
	}

	/**
	 * Neither flag is stored; this only supplies the lexical context the visitor base class
	 * requires.
	 */
	public ScriptConvertor(final boolean printLineNumbers, final boolean printTypes) {
        super(new LexicalContext());
    }
	
	@Override
	public String toString() {
        // Each call appends another newline to the buffer itself, not only to the returned string.
        return scriptBuffer.append(EOLN).toString();
	}

	private void setPreviousNode(final Node node) {
        previousNode = node;
    }
    
    @Override
    public boolean enterDefault(Node node) {
        setPreviousNode(node);
        // Returning true descends into every ordinary node, so nested error nodes are reached.
        return true;
    }
    
    @Override
    public boolean enterErrorNode(ErrorNode errorNode) {
        final TokenType tokenType = errorNode.tokenType();
        // COLON and STRING error nodes are handled according to the mode; RETURN is tolerated; any
        // other token type marks the conversion as failed.
        switch (tokenType) {
        case COLON:
        	if( !bInclude )
        		removeParameterType(errorNode);
            break;
        case STRING:
            if( bInclude )
            	convertString(errorNode);
            break;
	        default:
	            //Should not happen
	        	bHasError = true;
	        	break;
	        case RETURN: // syntax error, but allowed
	        	break;
        }
        
        setPreviousNode(errorNode);
        // Returning false stops descent into the error node's children.
        return false;
    }
	    
    private void convertString(ErrorNode errorNode) {
    	String content = source.getContent().toString();
    	int nodeStart = errorNode.getStart();
    	int nodeFinish = errorNode.getFinish();
    	
    	String errorTokenSource = source.getString(errorNode.getToken());
 
    	// Only string tokens ending in .xjs or .js count, and only if an "include" keyword appears
    	// somewhere before the string; the nearest such keyword is taken as the statement start.
    	if( (errorTokenSource.endsWith(".xjs") || errorTokenSource.endsWith(".js")) ) {
    		if( !bUseInclude ) {
    		}
    		int includePos = content.lastIndexOf("include", nodeStart);
    		if(includePos >= 0) {
	    		IncludeInfo info = new IncludeInfo();
				info.setName(errorTokenSource);
				info.setStartPos(nodeStart);
				info.setEndPos(nodeFinish);
				info.setIncludePos(includePos);
				arrIncludeInfo.add(info);
    		}
    	}
    }
    
    private void makeIncludeString() {
    	// Resets the buffer and the copy position so the complete output is built from the start
    	// of the source.
    	copiedEndPos = 0;
    	scriptBuffer.setLength(0);
    	int inputOpt = 0;
    	String targetPath = "";
    	String includeStr = "";
    	String userScript = "";
    	String content = source.getContent().toString();
    	// Environment output calls env.addIncludeScript; every other type calls
    	// this.addIncludeScript.
    	includeStr = (argument.getEnType() == Common.OUTPUT_TYPE.typeEnvironment)?"env.addIncludeScript(":"this.addIncludeScript(";
    	switch(argument.getEnType()) {
    	case typeContext:
    		targetPath = "path";
    		// For context and application output, bit 0x2 is cleared and 0x1 and 0x20 are set;
    		// e.g. opt 0x102 becomes 0x121. Other types keep opt and add 0x20.
    		inputOpt |= (opt & ~0x2) | 0x1 | 0x20;
    		break;
    	case typeApplication:
    		targetPath = String.format("\"%s\"",source.getName());
    		inputOpt |= (opt & ~0x2) | 0x1 | 0x20;
    		break;    		
    	default:
    		targetPath = String.format("\"%s\"",source.getName());
    		inputOpt |= opt | 0x20;
    		break;
    	}
    	
    	int count = arrIncludeInfo.size();
    	// Each include appends its registration call to scriptBuffer at once and returns the
    	// preceding source plus its replacement into userScript, so all registration calls come
    	// before the wrapped body.
    	for( int i = 0; i < count; i++ ) {
    		IncludeInfo info = arrIncludeInfo.get(i);
    		userScript += addIncludeString(info, includeStr, targetPath, inputOpt, content);
    	}
    	
    	// Adds the source after the last include, or the whole source when there are none.
    	String remains = content.substring(copiedEndPos);
    	userScript += remains;
    	// No-register output emits the body bare; inner-form output wraps it in a function called
    	// with the owner as this; all others wrap it in a registerScript call keyed by targetPath.
    	if (argument.getEnType() == Common.OUTPUT_TYPE.typeNoRegister) {
    		scriptBuffer.append(userScript);
    	}
    	else if(argument.getEnType() == Common.OUTPUT_TYPE.typeInnerForm){
    		scriptBuffer.append("(function (){\n");
    		scriptBuffer.append(userScript);
    		scriptBuffer.append("\n}).call(");
    		scriptBuffer.append(argument.getOwner());
    		scriptBuffer.append(");");
    	} else{
    		scriptBuffer.append((argument.getEnType() == Common.OUTPUT_TYPE.typeEnvironment)?"env.registerScript(":"this.registerScript(");
    		scriptBuffer.append(targetPath);
        	scriptBuffer.append(", function() {\r\n");
        	scriptBuffer.append(userScript);
        	scriptBuffer.append("\n});\n");
    	}
    }

    private String addIncludeString(IncludeInfo info, String include, String target, int opt, String content) {
    	String tokenStr = info.getName();
    	String expr = include; 
    	
    	expr += target;
    	expr += ",\"" + tokenStr + "\"";
    	expr += ");\r\n";
    	// Emits e.g. this.addIncludeScript("main.xjs","lib.xjs"); for source name main.xjs and
    	// include lib.xjs.
    	scriptBuffer.append(expr);

        StringBuilder tempBuffer = new StringBuilder("");
        // Copies the source between the previous edit and the include keyword, which drops the
        // include statement itself from the body.
        String previousCopyingSource = content.substring(copiedEndPos, info.getIncludePos()); 
        tempBuffer.append(previousCopyingSource);
        
    	// makeIncludeString always sets 0x20, so the include becomes an executeIncludeScript call
    	// followed by the original statement kept as a block comment.
    	if((opt & 0x20) == 32) {
    		tempBuffer.append("this.executeIncludeScript(");
    		tempBuffer.append("\"" + tokenStr + "\"");
    		tempBuffer.append("); ");
    		tempBuffer.append("/*");
        	tempBuffer.append(ScriptDef.KEYWORD_INCLUDE);
        	tempBuffer.append(" ");
        	tempBuffer.append("\"" + tokenStr + "\"");
    		tempBuffer.append("*/");
    	} else {
    		expr = "this._loadInclude(path, ";
    		expr += "\"" + tokenStr + "\""; 
    		expr += ")"; 
    		tempBuffer.append(expr);
    	}
    	copiedEndPos = info.getEndPos();
    	// skip the closing quote of the include path
        if ((copiedEndPos < content.length() ) && content.charAt(copiedEndPos) == '"') {
        	copiedEndPos++;
        }
        return tempBuffer.toString();
    }
	
    /**
     * Copies source up to the "(" before the colon, rewrites the list keeping text before each
     * colon, and resumes after the ")"; e.g. "function f(a:int,b:str)" becomes "function f(a,b)".
     */
    private void removeParameterType(ErrorNode errorNode) {
    	String content = source.getContent().toString();

    	int startParenthesesIndexOf = content.lastIndexOf("(",errorNode.getStart());
		int endParenthesesIndexOf = content.indexOf(")",errorNode.getStart());
		String copySource = content.substring(copiedEndPos, startParenthesesIndexOf);
		scriptBuffer.append(copySource);
		String functionParams = source.getString(startParenthesesIndexOf+1,(endParenthesesIndexOf - startParenthesesIndexOf - 1));
		scriptBuffer.append("(");
		String[] params = functionParams.split(",");
		for(int i = 0; i < params.length; i++){
			String param = params[i];
			String[] items = param.split(":");
			scriptBuffer.append(items[0]);
			if( i < params.length - 1 ) scriptBuffer.append(",");
		}
		scriptBuffer.append(")");

		copiedEndPos = endParenthesesIndexOf + 1;
    }
	
    @Override
    protected Node leaveDefault(final Node node) {
    	int startPos = node.getStart();
    	int endPos = node.getFinish();
		
    	// Acts only on the function node spanning offset 0 to the source length, after all its
    	// children are visited. Strip mode appends the uncopied tail, and include mode builds the
    	// full output.
    	if( node instanceof FunctionNode) {
			if( (node.tokenType() == TokenType.FUNCTION) && (startPos == 0) && (endPos == source.getLength()) ) {
				if( !bInclude )
					scriptBuffer.append(source.getString(copiedEndPos, endPos-copiedEndPos));
				else
					makeIncludeString();
			}
    	}
        return super.leaveDefault(node);
    }

    public List<IncludeInfo> getIncludeInfoList() {
    	return arrIncludeInfo;
    }
    
    /**
     * Set when an error node has an unexpected token type; ScriptConvertModule checks it after the
     * walk.
     */
    boolean bHasError;
    public boolean hasError() {
    	return bHasError;
    }
}
