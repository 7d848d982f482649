/*
 * Converts a user font XML document, whose root text holds CSS @font-face rules, into three
 * outputs handed to the Generator: the CSS text itself, a JSON list of per-face properties, and a
 * compact font info list. load() records the path and decides whether the file needs work, using
 * checkFile() unless forced. conversionUserfontFile() then parses the text with FontItem,
 * optionally appends a version query to each remote font URL, and builds JSON and info entries per
 * face through getProperty(). The results are kept in fields shared with save() and the getters,
 * so save() is only meaningful after a conversion.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.parser.FontFaceItem;
import com.talrifen.build.generate.parser.FontFileSource;
import com.talrifen.build.generate.parser.FontItem;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.xcss.CSSException;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ConversionUserFont extends ConversionBase {
    private static Logger logger = LoggerFactory.getLogger(ConversionUserFont.class);

    /**
     * Compared case-insensitively against each src entry's format() value to pick the TrueType
     * file whose internal font name is read.
     */
    String FONT_FORMAT_TRUETYPE = "truetype";

    /**
     * Final CSS text pushed to the generator and written by save(); equals userFont once a
     * conversion finishes.
     */
    String frameUserFontStyle;
    /**
     * Final JSON text of all faces, a copy of userFontJson taken after the face loop.
     */
    String frameUserFontJson;
    String userFontInfo;
    /**
     * Root text of the loaded XML, comment-stripped when possible, then rewritten in place when
     * version queries are appended to font URLs.
     */
    String userFont;
    String userFontJson;
    
    boolean bConversionForce;
    
    /**
     * One entry per face with a non-empty info string, such as "family:'A', weight:400"; rebuilt
     * on each conversion and joined into userFontInfo.
     */
    List<String> arrUserFontInfoList;
    
    public ConversionUserFont(Generator generator, boolean bForce) {
        this.generator = generator;
        this.bConversionForce = bForce;
        
        frameUserFontStyle = "";
        frameUserFontJson = "";
        userFontInfo = "";
        userFont = "";
        userFontJson = "";
        
        // The list is new and empty here, so the clear() call has no effect.
        arrUserFontInfoList = new ArrayList<String>();
        arrUserFontInfoList.clear();
    }
    
    /**
     * Resets every output so a later conversion or save() does not see text from an earlier file.
     */
    public void clear() {
        frameUserFontStyle = "";
        frameUserFontJson = "";
        userFontInfo = "";
        userFont = "";
        userFontJson = "";
        arrUserFontInfoList.clear();
    }
    
    @Override
    public Defines.GENERATE_LOAD_TYPE load(String pathStr) throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
        // The path must be stored before the checks below, because isGeneratedFile, checkFile and
        // getProperty all read it.
        super.path = pathStr;
        
        if ( generator.isGeneratedFile(path) ) {
            return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
        }
        
        // Base loading runs only after the generated-file check, so generator output files are
        // skipped without being parsed.
        if ( super.load(pathStr) == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL ) {
            return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
        }

        // if -force option, ignore compare old and current file
        if (bConversionForce == false && !checkFile()) {
            logger.info( String.format("This file cannot be generated because it has not been changed : \"%s\"", pathStr) );
            return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
        }

        // Reached when forced or when checkFile() reports that the outputs must be rebuilt.
        return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
    }

    public boolean conversionUserfontFile( String pathStr ) throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
        
        // Outputs are reset first so a skipped or empty document leaves no text from a previous
        // conversion.
        arrUserFontInfoList.clear();
        
        userFont = ""; // reset ...
        
        // A missing path, such as the empty string passed by conversion(), skips loading and
        // reuses the xmlDoc from an earlier load().
        if ( Common.isExistPath( pathStr ) ) {
            if ( super.load(pathStr) == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL ) {
                return false;
            }
        }
        
        if ( xmlDoc == null ) {
            // No document means nothing to convert; the generator setters are not called and
            // userFont stays empty, so save() writes nothing.
            return true;
        }
        
        Element nodeXFont = xmlDoc.getDocumentElement();
        userFont = nodeXFont.getTextContent();
        
        StringBuilder buf = new StringBuilder(userFont);
        // The parser receives buf; userFont takes the stripped text only when removeComment
        // reports success.
        if ( Common.removeComment(userFont, buf) ) {
            userFont = buf.toString();
        }
        
        if ( buf.length() <= 0 ) {
            // Empty text counts as success with no outputs, not as an error.
            return true;
        }
        
        // @font-face
        FontItem fontItem = new FontItem();
        if( fontItem.parse(buf.toString()) == false ) {
            return false;
        }
        
        // Stays empty unless version checking is on and the service defines a font version; an
        // empty value turns off the URL rewriting below.
        String fontSvcVersion = "";
        
        if ( generator.getEnvironmentItem().isNeedCheckVersion() ) {
            String svcVersion = generator.getTypedefinitionItem().getServiceAttrValue("font", "version");
            
            if ( !svcVersion.isEmpty() ) {
                fontSvcVersion = "nexaversion=";
                fontSvcVersion += svcVersion;
            }
        }
        
        // 생성 시작 ...
        this.userFontJson = ""; // clear
        
        // Each face adds at most one JSON object and one info entry; null faces are skipped
        // without output.
        int count = fontItem.getFontFaceItemCount();
        for ( int i=0; i<count; i++ ) {
            FontFaceItem item = fontItem.getFontFaceItem(i);
            if ( item == null ) {
                continue;
            }

            //Font Version
            if ( fontSvcVersion.isEmpty() == false ) {                    
                int fontsCount = item.getCount();
                
                for (int k = 0; k < fontsCount; k++) {
                    FontFileSource fontURL = item.getItem(k);
                    
                    if (fontURL == null)
                        continue;

                    String extValue = "";
                    String fontURLStr = fontURL.getURL();
                    
                    
                    // The extension is cut from a cleaned copy of the URL so quotes and the url(
                    // wrapper do not end up in the suffix.
                    String fontExt = fontURL.getURL();
                    fontExt = Common.trimBrace(fontExt, '(', true);                    
                 
                    fontExt = fontExt.replace("\"", "");
                    fontExt = fontExt.replace("'", "");
                    
                    int idx = fontExt.lastIndexOf(".");
                    
                    // Local fonts and URLs with no dot after the first character are left
                    // unchanged.
                    if (fontURL.getLocal() == true || idx <= 0) {
                        continue;
                    }
                    
                    // Takes everything from the last dot, so "a.woff" gives ".woff" and
                    // "a.eot?#iefix" gives ".eot?#iefix", which already holds a query.
                    fontExt = fontExt.substring(idx);
                    
                    String charStr = "?"; 
                    
                    // With an existing query the version is joined by "&": version 3 turns
                    // ".eot?#iefix" into ".eot?#iefix&nexaversion=3", while ".woff" becomes
                    // ".woff?nexaversion=3".
                    if (fontExt.equalsIgnoreCase(".eot?#iefix"))
                        charStr = "&";
                        
                    extValue = String.format("%s%s%s", fontExt, charStr, fontSvcVersion);
                    
                    fontURLStr = fontURLStr.replace(fontExt, extValue);
                    // Only the CSS text in userFont is rewritten; the parsed items keep their
                    // original URLs, so the JSON built below does not carry the version.
                    this.userFont = this.userFont.replace(fontURL.getURL(), fontURLStr);
                    
                }
            }
            
            String property = "";
            String fontInfo = "";    
            
            StringBuilder sbProperty = new StringBuilder();
            StringBuilder sbFontInfo = new StringBuilder();
            
            if( getProperty(item, sbProperty, sbFontInfo) == false ) {
                if ( lastErrorMessage.isEmpty() ) {
                    lastErrorMessage = String.format("Failed to load file : \"%s\"", pathStr);
                    logger.error( lastErrorMessage );
                }
                // Clears all JSON built so far for earlier faces, not just this face's part.
                userFontJson = "";
            }
            
            property = sbProperty.toString();
            fontInfo = sbFontInfo.toString();
            
            // A face whose local font name could not be found gets no JSON object, since
            // getProperty empties the property text in that case.
            if ( property.isEmpty() == false ) {
                if ( this.userFontJson.isEmpty() == false ) {
                    this.userFontJson += ",";
                    // Objects are joined by a comma and CRLF, giving
                    // "{\r\n<props>\r\n},\r\n{...}".
                    this.userFontJson += "\r\n";
                }
                
                this.userFontJson += "{";
                this.userFontJson += "\r\n";
                this.userFontJson += property;
                this.userFontJson += "\r\n";
                this.userFontJson += "}";
            }
            // The info entry is still added for a face that produced no JSON, because getProperty
            // keeps the info text in that case.
            if ( fontInfo.isEmpty() == false ) {
                arrUserFontInfoList.add(fontInfo);
            }
        }
        
        this.frameUserFontStyle = this.userFont;
        this.frameUserFontJson = this.userFontJson;

        userFontInfo = "";
        String fontInfoList = "";
        String fontInfo = "";
        // Builds a comma-joined list with no spaces between entries, for example
        // "{family:'A'},{family:'B', weight:700}".
        for (int i=0; i<arrUserFontInfoList.size(); i++) {
            fontInfo = arrUserFontInfoList.get(i);
            
            if ( fontInfo.isEmpty() == false ) {
                if ( fontInfoList.isEmpty() == false ) {
                    fontInfoList += ",";
                }
                fontInfoList += "{";
                fontInfoList += fontInfo;
                fontInfoList += "}";
            }
        }
        userFontInfo = fontInfoList;
        
        // Pushes all three outputs to the generator, which is the only way this conversion's
        // results leave the class besides save() and the getters.
        generator.setUserFontStyle(frameUserFontStyle);
        generator.setUserFontJson(frameUserFontJson);
        generator.setUserFontInfo(userFontInfo);
        
        return true;
    }

    /**
     * Fills fontProperty with JSON members and fontInfo with short key-value text for one face,
     * and finds the face's local font name from a local() source or a TrueType file.
     */
    boolean getProperty(FontFaceItem item, StringBuilder fontProperty, StringBuilder fontInfo) {
        fontProperty.setLength(0);
        fontInfo.setLength(0);

        String property = item.getFontFamily();
        if ( property != null && !property.isEmpty() ) {
            // Quotes are stripped so the family name can sit inside the JSON string and the
            // single-quoted info value.
            property = property.replace("'", "");
            property = property.replace("\"", "");
            
            // Both builders were just emptied, so this separator check only matters for the later
            // properties.
            if ( fontProperty.length() > 0 ) {
                fontProperty.append(",").append("\r\n");
            }
            fontProperty.append(addProperty("font-family", property, true));
            
            if ( fontInfo.length() > 0 ) {
                fontInfo.append(", ");
            }
            fontInfo.append("family");
            fontInfo.append(":'");
            fontInfo.append(property);
            fontInfo.append("'");
        }
        
        property = item.getFontStyle();
        if ( property != null && !property.isEmpty() ) {
            if ( fontProperty.length() > 0 ) {
                fontProperty.append(",").append("\r\n");
            }
            fontProperty.append(addProperty("font-style", property, true));
            
            if ( fontInfo.length() > 0 ) {
                fontInfo.append(", ");
            }
            fontInfo.append("style");
            fontInfo.append(":'");
            fontInfo.append(property);
            fontInfo.append("'");
        }
        
        property = item.getFontWeight();
        if ( property != null && !property.isEmpty() ) {
            if ( fontProperty.length() > 0 ) {
                fontProperty.append(",").append("\r\n");
            }
            fontProperty.append(addProperty("font-weight", property, true));
            
            if ( fontInfo.length() > 0 ) {
                fontInfo.append(", ");
            }
            fontInfo.append("weight");
            // Weight is written without quotes in the info text, unlike family and style.
            fontInfo.append(":");
            fontInfo.append(property);
        }

        List<FontFileSource> itemSRC = item.getFontSrcItems();
        
        String ttfFile = "";
        
        property = "";
        for (int k=0; k<itemSRC.size(); k++) {
            FontFileSource source = itemSRC.get(k);
            
            // Only the first local() source is used as the name; later local sources are ignored
            // once property is set.
            if ( source.getLocal() && property.isEmpty() ) {
                String fontUrl = source.getURL();
                fontUrl = Common.trimBrace(fontUrl, '(', true);
                
                fontUrl = fontUrl.replace("\"", "");
                fontUrl = fontUrl.replace("'", "");
                
                property = fontUrl;
            }
            
            // A TrueType source replaces any local name found earlier with the name read from the
            // file, which is empty when the file cannot be read.
            if ( source.getFormat().equalsIgnoreCase(FONT_FORMAT_TRUETYPE) ) {
                ttfFile = source.getURL();
                
                String fontUrl = source.getURL();
                fontUrl = Common.trimBrace(fontUrl, '(', true);
                
                fontUrl = fontUrl.replace("\"", "");
                fontUrl = fontUrl.replace("'", "");
                
                // Only the file name is kept, so the TTF is looked for next to the loaded XML
                // file, whatever folder its URL names.
                String fontFileName = fontUrl.replace("\\", "/");
                
                int idx = fontFileName.lastIndexOf("/");

                if ( idx >= 0 ) {
                    fontFileName = fontFileName.substring(idx + 1); 
                }
                
                String resourcePath = path;
                idx = resourcePath.lastIndexOf(Defines.CY_PATH_DIVIDOR_C);
                if ( idx >= 0 ) {
                    resourcePath = resourcePath.substring(0, idx + 1);
                }
                
                resourcePath += fontFileName;
                
                // A missing file is only a warning; getFontLocalName then returns an empty name
                // and the loop goes on to later sources.
                if ( source.getLocal() == false ) {
                    if ( !Common.isExistPath(resourcePath) ) {
                        logger.warn( String.format( "\"%s\" does not exist. Generate may not work properly : \"%s\"", fontFileName, resourcePath) );
                    }
                }
                
                property = getFontLocalName( resourcePath );
                
                // The first readable TrueType file ends the search.
                if ( !property.isEmpty() ) {
                    break;
                }
            }
        }
        
        if ( property.isEmpty() ) {
            // Without a local font name the face's JSON is dropped, but fontInfo is kept for the
            // info list.
            fontProperty.setLength(0); // reset
            
            String fontFamily = item.getFontFamily();
            
            if ( !ttfFile.isEmpty() ) {
                ttfFile = Common.trimBrace(ttfFile, '(', true);
                
                ttfFile = ttfFile.replace("\"", "");
                ttfFile = ttfFile.replace("'", "");
                
                lastErrorMessage = String.format("Cannot find font information. Please check a .ttf file path or information of local font : \"%s\"", ttfFile);
            }
            else if ( fontFamily != null && !fontFamily.isEmpty() ) {
                // With no TrueType source the message names the XML file; if the family is also
                // missing, lastErrorMessage keeps its previous value and that is logged.
                lastErrorMessage = String.format("Cannot find font information. Please check a .ttf file path or information of local font : \"%s\"", this.path );
            }

            logger.error( lastErrorMessage );
            
            // skip, not stop
            return true;
        }
        
        if ( fontProperty.length() > 0 ) {
            fontProperty.append(",").append("\r\n");
        }
        fontProperty.append(addProperty("local-font-family", property, true));

        return true;
    }

    /**
     * Produces an indented JSON member such as "    \"font-weight\" : \"700\""; the value is not
     * escaped and the flag argument is not read.
     */
    String addProperty(String propID, String propVal, boolean bAddEmptyValue) {
        
        String returnStr = "    \"";
        returnStr += propID;
        returnStr += "\" : \"";
        
        returnStr += propVal;
        returnStr += "\"";
        
        return returnStr;
    }

    /**
     * Reads the file as a TrueType font and returns its face name; any failure, including a
     * missing or invalid file, yields the empty string.
     */
    String getFontLocalName(String url) {
        try {
            Font font = Font.createFont(Font.TRUETYPE_FONT, new File(url));
            if (font == null) {
                return "";
            }
            return font.getFontName();
        }
        catch(Exception e) {
            return "";
        }
    }

    @Override
    public boolean checkFile() {
        
        // Asks the generator whether this source changed since the last run; the result picks
        // whether to fail, skip or regenerate.
        GeneratedInfo.TYPE enType = generator.checkLastGenerated(this.path, true, null);
        if (enType == GeneratedInfo.TYPE.error) {
            logger.error( String.format("Failed to generate %s : \"%s\"", "userfont", this.path) );
            // Marks the file as failed and stops this conversion.
            generator.generateFail(this.path, "Failed to generate userfont.");
            return false;
        }
        else if (enType == GeneratedInfo.TYPE.skip) {
            
            String outputPath = generator.getOutputDirPath("");
            String outputIndexPath = outputPath; outputIndexPath += "index.html";
            String outputLaunchPath = outputPath; outputLaunchPath += "launch.html";
            String outputQuickviewPath = outputPath; outputQuickviewPath += "quickview.html";
            String outputPopupPath = outputPath; outputPopupPath += "popup.html";
            
            // A skip is kept only when all four page outputs already exist; if any is missing, the
            // method returns true so the pages are rebuilt.
            if (Common.isExistPath(outputIndexPath) == true
                    && Common.isExistPath(outputLaunchPath) == true
                    && Common.isExistPath(outputQuickviewPath) == true
                    && Common.isExistPath(outputPopupPath) == true) {
                generator.generateSkip(outputIndexPath);
                generator.generateSkip(outputLaunchPath);
                generator.generateSkip(outputQuickviewPath);
                generator.generateSkip(outputPopupPath);
                return false;
            } 
        }
        
        return true;
    }

    public boolean conversion() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
        // Passes an empty path so no reload happens and the document from load() is converted.
        return conversionUserfontFile("");
    }
    
    public boolean save() {
        // An empty userFont means no document was converted, so no output is written.
        if ( !this.userFont.isEmpty() ) {
            String text = getFrameText(0);
            makeSource(text);
        }
        return true;
    }

    /**
     * Both branches return frameUserFontStyle, so the result does not depend on opt.
     */
    String getFrameText(int opt) {
        if ( !this.frameUserFontStyle.isEmpty() ) {
            return this.frameUserFontStyle;
        }
        return this.frameUserFontStyle;
    }

    public String getFrameUserFontStyle() {
        return frameUserFontStyle;
    }

    public String getFrameUserFontJson() {
        return frameUserFontJson;
    }

    public String getUserFontInfo() {
        return userFontInfo;
    }
    
}
