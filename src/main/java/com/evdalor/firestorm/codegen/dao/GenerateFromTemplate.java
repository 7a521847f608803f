package com.evdalor.firestorm.codegen.dao;

import com.evdalor.common.pathutil.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * This class provides a few methods that can be used with template files
 * to perform a simple token-replacement for text values.
 * 
 */
public abstract class GenerateFromTemplate
{
  /**
   * This method creates a java source file with any token-replacement
   * text from the underlying template and tokenMap */
  public static void tokenReplaceJavaFile(
    File   srcDir,
    String packageName,
    File   templateFile,
    Map    tokenMap,
    String className,
    boolean overwrite)
    throws IOException
  {
    // Create the physical java file, overwriting an existing one only if requested
    File outFile = PathUtil.getJavaFile(srcDir, packageName+"."+className+".java");
    // An existing file is left untouched and the template is not read when overwrite is false.
    if ( outFile.exists() && !overwrite ) {
      // This file already exists and overwrite was not specified.
      return;
    }

    // FileWriter truncates the output file. try-with-resources closes both streams, even if
    // reading fails.
    try ( BufferedReader r = new BufferedReader( new FileReader( templateFile ) );
          PrintWriter    w = new PrintWriter   ( new FileWriter( outFile )) ) {

		String line = "";

		while (line != null) {
			line = r.readLine();
			if (line != null) {
			  // Keys are applied one after another to the same line, so a value containing another
			  // key may be replaced again, depending on map iteration order.
			  Iterator iter = tokenMap.keySet().iterator();
			  while ( iter.hasNext() ) {
   			  String key   = iter.next().toString();
   			  Object value = tokenMap.get( key );

   			  // A key mapped to null is left in the text as it is.
   			  if ( value != null ) {
   			    line = replace( line, key, value.toString() );
   			  }
         }
         // readLine strips line terminators, so output lines end with the platform separator
         // whatever the template used.
         w.println( line );
       }
     }
    }
  }


  /**
   * This method creates a text file with any token-replacement
   * text from the underlying template and tokenMap */
  public static void tokenReplaceTextFile(
    File    templateFile,
    File    outputFile,
    Map     tokenMap,
    boolean overwrite)
    throws IOException
  {
    // An existing output file is kept when overwrite is false.
    if ( outputFile.exists() && !overwrite ) {
      // This file already exists and overwrite was not specified.
      return;
    }

    try ( BufferedReader r = new BufferedReader( new FileReader( templateFile ) );
          PrintWriter    w = new PrintWriter   ( new FileWriter( outputFile )) ) {

		String line = "";

		while (line != null) {
			line = r.readLine();
			if (line != null) {
			  Iterator iter = tokenMap.keySet().iterator();
			  while ( iter.hasNext() ) {
   			  String key   = iter.next().toString();
   			  Object value = tokenMap.get( key );

   			  if ( value != null ) {
   			    line = replace( line, key, value.toString() );
   			  }
         }
         w.println( line );
       }
     }
    }
  }

  public static String replace(String text, String search, String replace) {
    // An empty search string would match at every position, so the text is returned unchanged.
    if (search.length() == 0) {
      return text;
    }

    // Example: replace("aXa", "a", "aa") gives "aaXaa", with no repeated expansion.
    int i = text.indexOf(search);

    while (i > -1) {
      text = text.substring(0, i) + replace
          + text.substring(i + search.length());
      // continue after the inserted text so a replacement containing the search text is not replaced again
      i = text.indexOf(search, i + replace.length());
    }

    return text;
  }
}
