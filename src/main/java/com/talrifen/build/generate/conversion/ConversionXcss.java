package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GenerateImageCache;
import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Loads an xcss file's root text, decides which output directories still need generating, and
 * builds imgcache script lines with image sizes.
 */
public class ConversionXcss extends ConversionXml {
    
    /**
     * Set by load() when opt is the theme CSS or theme images output type; it makes load() bypass
     * checkFile(), makes checkImagesUrl() collect files from the theme directory, and makes save()
     * append getOutputPath(-1) to the output list.
     */
    boolean bThemeXcss;
    
    String text;
    
    String mapJS;
    
    /**
     * CRLF-terminated imgcache lines built by checkImagesUrl(); reset only when the text is
     * non-empty, so an empty text leaves earlier lines in place.
     */
    String images;
    
    String generatedVersion;
    
    List<String> arrImageUrl;
    
    /**
     * Output roots for this source: filled by getXcssOutputPathList or a default in checkFile(),
     * shortened there when outputs are already generated, and walked by save(); the constructor
     * starts it empty and checkFile() only appends to it.
     */
    List<String> arrOutputPath;

    public ConversionXcss(Generator generator) {
        this.generator = generator;
        
        bThemeXcss = false;
        
        text = "";
        
        mapJS = "";
        
        images = "";
        
        generatedVersion = "1.04";
        
        arrImageUrl = new ArrayList<String>();
        arrOutputPath = new ArrayList<String>();
    }

    /**
     * The result is the pure path, the path divider, the file name and ".map.js".
     */
    public static String getOutputMapJSPath(String root) {
        PathUtil cPath = new PathUtil( root );
        return String.format( "%s%c%s.%s", cPath.getPurePath(), Defines.CY_PATH_DIVIDOR_C, cPath.getFileName(), "map.js");
    }
    
    String getOutputCssPath(int browser, String root) {        
        String suffix = "";
         
        PathUtil cPath = new PathUtil( root );
        return String.format( "%s\\%s%s.css", cPath.getPurePath(), cPath.getFileName(), suffix );
    }
    
    /**
     * Returns LOAD_SKIP when checkFile() declines, LOAD_FAIL when the file is missing, and
     * LOAD_SUCCESS once the file parses; parse and I/O errors propagate as exceptions. Resetting
     * text first means a skipped or failed load leaves conversion() with nothing to do.
     */
    public Defines.GENERATE_LOAD_TYPE load(String pathStr, int opt) throws ParserConfigurationException, SAXException, IOException {
        text = "";
        this.path = pathStr;
        
        // Theme CSS and theme image outputs bypass the change check and always load.
        bThemeXcss = (opt == Defines.GENERATE_OUTPUT_TYPE.OUTPUT_THEME_CSS.getValue() || opt == Defines.GENERATE_OUTPUT_TYPE.OUTPUT_THEME_IMAGES.getValue());
        
        if ( bThemeXcss == false && checkFile() == false ) {
            return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
        }
        
        File file = new File( pathStr );                        
        // Checked after checkFile, so a file that was skipped never reports as missing.
        if ( false == file.exists() ){
            return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
        }
        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Stops the parser from fetching an external DTD even though validation is off; setFeature
        // throws ParserConfigurationException if the parser does not support a feature name, so
        // load() fails instead of parsing with entities enabled.
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builderFactory.setExpandEntityReferences(false);
        
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        
        xmlDoc = builder.parse( file );
        xmlDoc.getDocumentElement().normalize();
        Element nodeRoot = xmlDoc.getDocumentElement();
        
        if ( nodeRoot != null ) {
            // getTextContent joins the text of every descendant text and CDATA node, so CSS split
            // across child elements is read as one string.
            text = nodeRoot.getTextContent();
            // Empty text is still a success. conversion() and checkImagesUrl() return early on
            // empty text.
            if ( text.isEmpty() ) {
                return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
            }
        }

        return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
    }

    @Override
    public boolean checkFile() throws SAXException, IOException, ParserConfigurationException {
        if (generator.isGeneratedFile(this.path)) {
            return false; // skip
        }
        
        // When the generator gives no output list, module developers write to <project
        // dir>/_running_environment_/<theme root>/default/style.xcss. Others write to the
        // generator's output dir.
        if ( !generator.getXcssOutputPathList(this.path, arrOutputPath) ) {
            if ( generator.isModuleDeveloper() ) {
                String output = this.generator.getParseCmd().getProjectPath();
                
                PathUtil cPath = new PathUtil( output );
                output = cPath.getPurePath();        
                output = Common.getPathEndSlash(output);
                
                output += "_running_environment_";
                output = Common.getPathEndSlash(output);
                
                output += Defines.STR_THEME_ROOT;
                output = Common.getPathEndSlash(output);
                
                output += "default";                
                output = Common.getPathEndSlash(output);
                
                output += "style.xcss";
                
                arrOutputPath.add( output );
            }
            else {                
                arrOutputPath.add( generator.getOutputDirPath(this.path) );
            }
        }
        
        StringBuffer bufError = new StringBuffer();
        // bufError is handed to checkLastGenerated, and its contents become the failure message
        // passed to generateFail on the error path.
        GeneratedInfo.TYPE enType = generator.checkLastGenerated(this.path, true, bufError);
        // This returns before the map.js check, so arrOutputPath keeps every entry when the
        // generator asks for generation.
        if (enType == GeneratedInfo.TYPE.generate) {
            return true; // generate
        }
        else if (enType == GeneratedInfo.TYPE.error) {
            generator.generateFail(this.path, bufError.toString());
            generator.generatedFile(this.path);
            return false;
        }

        List<String> arrGeneratedOutputPath = new ArrayList<String>();
        String outputPath, checkPath;
        
        int count = arrOutputPath.size();
        // The loop runs backwards because remove(i) shifts later entries; counting up would skip
        // the entry after each removal.
        for ( int i=count-1; i>=0; i-- ) {
            outputPath = arrOutputPath.get(i);
            
            List<String> arrCheckPath = new ArrayList<String>();
            // Each output has one file to check, its map.js path. For example, with outputs [A, B]
            // where only B's map.js exists, i=1 removes B and i=0 keeps A, so arrOutputPath
            // becomes [A] and the method returns true.
            arrCheckPath.add( getOutputMapJSPath(outputPath) );
            
            boolean bSkip = true;
            int pathCount = arrCheckPath.size();
            
            for ( int j=0; j<pathCount; j++) {
                checkPath = arrCheckPath.get(j);
                // An output whose map.js already exists is dropped from generation, and that
                // map.js is registered as a generated resource.
                if ( !Common.isExistPath(checkPath) ) {
                    bSkip = false; // check generate
                    break;
                }
                else {
                    generator.addToGeneratedResourceList(checkPath);
                }
            }
            
            if ( bSkip ) {
                arrOutputPath.remove(i);
                arrGeneratedOutputPath.add(outputPath); 
            }
        }
        
        // Every output is already up to date, so the source is skipped.
        if ( arrOutputPath.size() == 0 ) {
            generator.generateSkip(this.path);
            generator.generatedFile(this.path);
            
            return false; // skip
        }
        else if ( arrGeneratedOutputPath.size() > 0 ) {
            count = arrGeneratedOutputPath.size();
            for ( int i=0; i<count; i++ ) {
            }
        }
        
        return true; // generate
    }

    public void checkImagesUrl() throws IOException {
        if ( text.isEmpty() ) {
            return;
        }
        
        images = "";
        
        if ( this.bThemeXcss ) {
            PathUtil pathUtil = new PathUtil(this.path);
            String themeRoot = pathUtil.getPurePath(); 
            
            List<String> arr = new ArrayList<String>();
            // The returned count is used as the number of entries to read from arr.
            int count = Common.getFileList(arr, themeRoot, "", true, false, true);
            
            for (int i=0; i<count; i++) {
                String temp = arr.get(i);
                PathUtil cPath = new PathUtil(temp);
                if ( !cPath.getFileExt().equalsIgnoreCase("xcss") &&
                     !cPath.getFileExt().equalsIgnoreCase("xcss$") ) {
                    temp = Common.replaceRootPathToPrefix(temp, themeRoot, "theme://", true);
                    
                    // A negative findString result means the URL is not listed yet, so each theme
                    // file is added only once.
                    if ( Common.findString(arrImageUrl, temp, true) < 0 ) {
                        arrImageUrl.add(temp);
                    }
                }
            }
        }
        
        int count = arrImageUrl.size();
        
        if ( count > 0 ) {
            PathUtil outputPathUtil = new PathUtil( getOutputPath( -1 ) );
            PathUtil projectPathUtil = new PathUtil( generator.getParseCmd().getProjectPath() );
            
            String outputRoot = (outputPathUtil.getPurePath() + "/"); 
            String imageRCRoot = (projectPathUtil.getPurePath() + "/_resource_/_images_/");
            
            String tab = Common.getTabStr(2);
            
            for ( int i=0; i<count; i++ ) {
                String url = arrImageUrl.get(i);
                String fullPath = url;
                String lowerPath = fullPath.toLowerCase();

                String target = "";

                if ( (lowerPath.indexOf("theme://") == 0) && this.bThemeXcss) {
                    fullPath = outputRoot + fullPath.substring("theme://".length());
                    target = "theme";
                }
                else {
                    if ( lowerPath.indexOf("imagerc::") != 0 ) {
                        continue; // skip
                    }
                    
                    fullPath = imageRCRoot + fullPath.substring("imagerc::".length());
                    target = "imagerc";
                }

                // addImage is only called when getImage returns null, so each path is added to the
                // generator's shared cache once and later lookups reuse the entry.
                GenerateImageCache cache = generator.getImageCahceArray().getImage( fullPath );
                if ( cache == null ) {
                    cache = generator.getImageCahceArray().addImage( fullPath );
                }
                
                // Negative dimensions mean the size is unknown, so no cache line is written.
                if ( cache == null || (cache.getWidth() < 0 || cache.getHeight() < 0) ) {
                    continue;
                }
                
                // Produces a line like imgcache[talrifen._getImageLocation("imagerc::a.png")] = {
                // width:16, height:16 }; with a two-level tab prefix.
                String image = String.format("%simgcache[talrifen._getImageLocation(\"%s\")] = { width:%d, height:%d };", tab, url, cache.getWidth(), cache.getHeight() );
                
                image += "\r\n";
                images += image;
            }
        }
    }

    /**
     * Returns true without doing anything when load() left the text empty; otherwise the image
     * lines are rebuilt through checkImagesUrl().
     */
    public boolean conversion() throws IOException {
        if ( text.isEmpty() ) {
            return true;
        }
        
        if ( this.generator.getEnvironmentItem().isNeedCheckVersion() ) {
            String svcVersion = "";
            svcVersion = generator.getTypedefinitionItem().getServiceAttrValue("theme", "version");
            svcVersion = generator.getTypedefinitionItem().getServiceAttrValue("imagerc", "version");
        }
        
        checkImagesUrl();
        
        return true;
    }

    /**
     * For each entry in arrOutputPath, the source path is reported to the generator as generated,
     * so a source with several outputs is reported once per output. In theme mode
     * getOutputPath(-1) is appended first, which adds one more entry on every call.
     */
    public boolean save() {
        boolean bRet = true;

        if ( this.bThemeXcss ) {
            arrOutputPath.add( getOutputPath( -1 ) );
        }
        
        String output;
        int count = arrOutputPath.size();
        
        for ( int i=0; i<count; i++ ) {
            output = arrOutputPath.get(i);

            if ( generator.isModuleDeveloper() ) {
                output = this.generator.getParseCmd().getProjectPath();
                
                PathUtil cPath = new PathUtil( output );
                output = cPath.getPurePath();        
                output = Common.getPathEndSlash(output);
                
                output += "_running_environment_";
                output = Common.getPathEndSlash(output);
                
                output += Defines.STR_THEME_ROOT;
                output = Common.getPathEndSlash(output);
                
                output += "default";                
                output = Common.getPathEndSlash(output);
                
                if ( this.bThemeXcss ) {
                    output += "theme.xcss";
                }
                else {
                    output += "style.xcss";
                }
            }
            
            if ( !bRet ) {
                return false;
            }
            
            generator.generatedFile(this.path);
        }
        
        return true;
    }
    
}
