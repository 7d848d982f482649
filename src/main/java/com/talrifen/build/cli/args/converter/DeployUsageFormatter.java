/*
 * Builds JCommander usage text for the deploy command in two separate ways. usage(StringBuilder)
 * loads a help properties file for the JVM's default locale, falling back to en_US, and writes
 * each option's text through appendString with an indent chosen by depth. usage(StringBuilder,
 * String) ignores those files. It walks the commander's visible parameters, moves -P, -O, -B and
 * -GENERATERULE to the front, and prints each one with an arity hint and its description. The
 * remaining interface overloads append nothing, and getCommandDescription returns null.
 */
package com.talrifen.build.cli.args.converter;

import com.beust.jcommander.IUsageFormatter;
import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterDescription;
import com.beust.jcommander.WrappedParameter;
import com.beust.jcommander.internal.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployUsageFormatter implements IUsageFormatter {

  // indentation per depth level
  private String[] INDENT = { "", String.format("%28s", ""), String.format("%35s", "") };

  /**
   * Used only by usage(StringBuilder, String) to read the registered parameter descriptions.
   */
  private final JCommander commander;

  public DeployUsageFormatter(JCommander commander) {
    this.commander = commander;
  }

  @Override
  public void usage(StringBuilder ret) {
    InputStream fis = null;
    Locale locale = Locale.getDefault(); //Jvm locale 		

    // Language "ko" and country "KR" give "ko_KR", so the lookup is "help/help_ko_KR.properties".
    // An empty country gives a name ending in "_", such as "en_", and that resource name is looked
    // up as is.
    String helpLocale = locale.getLanguage() + "_" + locale.getCountry();
    Properties infLang = new Properties();

    try {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      fis = classLoader.getResourceAsStream("help/help_" + helpLocale + ".properties");

      if (fis == null) {
        // if file not exists, use default EN 
        fis = classLoader.getResourceAsStream("help/help_en_US.properties");
      }

      // If neither resource exists, fis is still null here and load throws. The catch below logs
      // it and ret gets no help text at all.
      infLang.load(fis);

      ret.append('\n');
      // A key missing from the file yields null, and appendString then throws on value.getBytes.
      // Output stops at that point, but lines already appended stay in ret.
      appendString(ret, infLang.getProperty("useage"), 0);
      appendString(ret, infLang.getProperty("useage_24"), 0);
      appendString(ret, infLang.getProperty("useage_21"), 0);
      ret.append('\n');
      ret.append('\n');

      appendString(ret, infLang.getProperty("comment"), 0);
      ret.append('\n');

      // options
      appendString(ret, infLang.getProperty("opt_project"), 0);
      // Depth 1 indents continuation lines by 28 spaces under the option line at depth 0.
      appendString(ret, infLang.getProperty("opt_required"), 1);
      ret.append('\n');
      appendString(ret, infLang.getProperty("opt_output"), 0);
      appendString(ret, infLang.getProperty("opt_output_1"), 1);
      appendString(ret, infLang.getProperty("opt_required"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_library"), 0);
      appendString(ret, infLang.getProperty("opt_required"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_gen_rule"), 0);
      appendString(ret, infLang.getProperty("opt_required"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_css_rule"), 0);
      appendString(ret, infLang.getProperty("opt_css_rule_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_file"), 0);
      appendString(ret, infLang.getProperty("opt_file_1"), 1);
      appendString(ret, infLang.getProperty("opt_file_2"), 1);
      appendString(ret, infLang.getProperty("opt_file_3"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_service"), 0);
      appendString(ret, infLang.getProperty("opt_service_1"), 1);
      appendString(ret, infLang.getProperty("desc_separator"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_module"), 0);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_bootstrap"), 0);
      appendString(ret, infLang.getProperty("opt_bootstrap_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_defer"), 0);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_splash"), 0);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_regen"), 0);
      appendString(ret, infLang.getProperty("opt_regen_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_jsver"), 0);
      appendString(ret, infLang.getProperty("opt_jsver_1"), 1);
      appendString(ret, infLang.getProperty("opt_jsver_2"), 1);
      appendString(ret, infLang.getProperty("opt_jsver_3"), 1);
      // Depth 2 indents by 35 spaces. Depth is an index into INDENT, so only 0, 1 and 2 exist.
      appendString(ret, infLang.getProperty("opt_jsver_3_1"), 2);
      appendString(ret, infLang.getProperty("opt_jsver_3_2"), 2);
      appendString(ret, infLang.getProperty("opt_jsver_3_3"), 2);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_browser"), 0);
      appendString(ret, infLang.getProperty("desc_separator"), 1);

      appendString(ret, infLang.getProperty("opt_browser_2"), 1);
      appendString(ret, infLang.getProperty("opt_browser_2_1"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_2"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_3"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_4"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_5"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_6"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_7"), 2);
      appendString(ret, infLang.getProperty("opt_browser_2_8"), 2);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_unarchive_24"), 0);
      appendString(ret, infLang.getProperty("desc_separator"), 1);
      appendString(ret, infLang.getProperty("opt_unarchive_24_2"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_unarchive_21"), 0);
      appendString(ret, infLang.getProperty("opt_unarchive_21_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_rtl"), 0); // RTL 설정 
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_deploy"), 0);
      appendString(ret, infLang.getProperty("opt_deploy_1"), 1);
      appendString(ret, infLang.getProperty("opt_deploy_2"), 1);
      appendString(ret, infLang.getProperty("opt_deploy_3"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_merge"), 0); //merge file
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_merge_css"), 0); //merge css file
      appendString(ret, infLang.getProperty("opt_merge_css_1"), 1);
      appendString(ret, infLang.getProperty("opt_merge_css_2"), 2);
      appendString(ret, infLang.getProperty("opt_merge_css_3"), 2);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_compress"), 0);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_ignore_compress"), 0); //ignore compress file
      appendString(ret, infLang.getProperty("desc_compress"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_shrink"), 0);
      appendString(ret, infLang.getProperty("opt_shrink_1"), 1);
      appendString(ret, infLang.getProperty("desc_compress"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_jsengine"), 0);
      appendString(ret, infLang.getProperty("opt_jsengine_1"), 1);
      appendString(ret, infLang.getProperty("opt_jsengine_2"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_ignore_eval"), 0);
      appendString(ret, infLang.getProperty("opt_ignore_eval_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_compile"), 0);
      appendString(ret, infLang.getProperty("opt_compile_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_prjurl"), 0);
      appendString(ret, infLang.getProperty("opt_prjurl_1"), 1);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_log"), 0);
      ret.append('\n');

      appendString(ret, infLang.getProperty("opt_help"), 0); //command info print
    } catch (Exception e) {
      // Only the exception message is logged, and the method returns normally with whatever text
      // was built.
      Logger logger = LoggerFactory.getLogger(DeployUsageFormatter.class);
      logger.error(e.getMessage());
    } finally {
      // The stream is closed only if one of the two lookups found a resource. A failure while
      // closing is ignored.
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Properties are loaded as ISO-8859-1; the value's bytes are decoded again as UTF-8.
   */
  private void appendString(StringBuilder target, String value, int depth) throws UnsupportedEncodingException {
    // Each call adds exactly one line. Example: a character stored as two UTF-8 bytes is first
    // read by Properties as two Latin-1 characters. getBytes turns them back into the same two
    // bytes, and the UTF-8 decode rebuilds the one character. A depth above 2 throws
    // ArrayIndexOutOfBoundsException.
    target.append(INDENT[depth]).append(new String(value.getBytes("ISO-8859-1"), "UTF-8")).append('\n');
  }

  /**
   * spaceStr is not used. The text comes only from the commander's parameters plus the fixed
   * -UNARCHIVE entry at the end.
   */
  @Override
  public void usage(StringBuilder ret, String spaceStr) {

    ret.append("\nUsage : batch -P -O -B [args...]\n");
    ret.append("\nInput argument\n");
    List<ParameterDescription> sortedParams = Lists.newArrayList();
    // Parameters marked hidden are left out of the list entirely.
    for (ParameterDescription p : commander.getFields().values()) {
      if (p.getParameter().hidden()) {
        continue;
      }
      sortedParams.add(p);
    }

    // Each name found is moved to index 0, so the last name handled ends up first. After
    // -GENERATERULE, -B, -O and -P in turn, the order is -P, -O, -B, -GENERATERULE, followed by
    // the rest in their original order.
    for (String name : new String[] { "-GENERATERULE", "-B", "-O", "-P" }) {
      for (int i = sortedParams.size() - 1; i >= 0; i--) {
        ParameterDescription p = sortedParams.get(i);
        // The comparison is against the whole getNames() string. A parameter registered with more
        // than one name therefore does not match and keeps its place.
        if (p.getNames().equals(name)) {
          sortedParams.add(0, sortedParams.remove(i));
          break;
        }
      }
    }

    for (ParameterDescription p : sortedParams) {
      String arity = "";
      WrappedParameter wp = p.getParameter();
      // Arity 1 shows [ARG] and 2 or more shows [ARGs...]. Any other value, such as 0 for a flag,
      // shows no hint.
      if (wp.arity() == 1) {
        arity = "[ARG]";
      } else if (wp.arity() >= 2) {
        arity = "[ARGs...]";
      }
      ret.append("\n  " + p.getNames() + " " + arity);

      String desc = p.getDescription();
      // Every line of a multi-line description gets its own two-tab indent under the option name.
      String[] descs = desc.split("\n");
      for (String d : descs) {
        ret.append("\n\t\t" + d);
      }
      ret.append("\n");
    }
    // This entry is fixed text rather than a registered parameter, so it appears last and reads
    // the same in every locale.
    ret.append("\n  -UNARCHIVE [ARG]");
    ret.append("\n\t\t특정 OS의 Bootstrap 파일을 archive하지 않습니다.");
    ret.append("\n\t\t주의 : V24 이전은 iOS, V24부터는  Android/iOS의 bootstrap 파일인 Run.zip에 대해서만 archive하지 않고 Run.html로 생성합니다.");
    ret.append("\n");
  }

  /**
   * Returns a string of i spaces. Zero or a negative count gives an empty string.
   */
  public String s(int i) {
    StringBuilder b = new StringBuilder();
    for (int j = 0; j < i; j++) {
      b.append(" ");
    }
    return b.toString();
  }

  /**
   * This overload and the two below it leave their arguments untouched and write nothing.
   */
  @Override
  public void usage(String arg0) {
  }

  @Override
  public void usage(String arg0, StringBuilder arg1) {
  }

  @Override
  public void usage(String arg0, StringBuilder arg1, String arg2) {
  }

  @Override
  public String getCommandDescription(String arg0) {
    return null;
  }

}
