/*
 * Draws a Soot method body as a brief unit control-flow graph, plots it to a Graphviz .dot file in
 * Soot's output directory, then renders that file to SVG with the dot program. Both generate
 * methods share the static file names, so generate(Body) must run first.
 */
package step.visualization;

import java.io.File;
import java.io.IOException;

import soot.Body;
import soot.SourceLocator;
import soot.toolkits.graph.DirectedGraph;
import soot.util.cfgcmd.CFGGraphType;
import soot.util.cfgcmd.CFGToDotGraph;
import soot.util.dot.DotGraph;

import step.STEPConfig;

public class ControlFlowGraphGenerator
{
	/**
	 * Static, so each call to generate(Body) overwrites the names and only the latest graph is
	 * rendered.
	 */
	static String filename, svgFilename;
	public static void generate(Body b)
	{
	    CFGGraphType graphtype;
	    
	    graphtype = CFGGraphType.BRIEF_UNIT_GRAPH;
	    
        CFGToDotGraph drawer = new CFGToDotGraph();
		
		DirectedGraph<?> g = graphtype.buildGraph(b);
		
		DotGraph canvas = graphtype.drawGraph(drawer, g, b);
		
		String methodname = b.getMethod().getSubSignature();
		
		filename = SourceLocator.v().getOutputDir();
		if (filename.length() > 0) {
		    filename = filename + File.separator;
		}
		filename = filename + (methodname.replace(File.separatorChar, '.') + ".dot");
		// The first space in the whole path becomes "..", e.g. "void main()" becomes
		// "void..main()".
		filename = filename.replaceFirst(" ", "..");
		canvas.plot( filename );
		
		// swap the trailing "dot" extension for "svg"
		svgFilename = filename.substring(0, filename.length() - "dot".length()) + "svg";
	}
	
	// Renders the last plotted .dot file to SVG; uses "dot" from the PATH when no program path is given
	public static void generate(String dotPath) {
		try {			
			// The suffix is appended on every call, so repeated calls stack suffixes.
			svgFilename = svgFilename + "_" + STEPConfig.getBenSuffix();
			if (dotPath == null) {
				Runtime.getRuntime().exec("dot "+filename+" -Tsvg -o "+svgFilename);
			} else {
				Runtime.getRuntime().exec(dotPath + " " + filename + " -Tsvg -o " + svgFilename);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
