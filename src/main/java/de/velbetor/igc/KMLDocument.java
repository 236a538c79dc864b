/*
 * Builds a KML document as an in-memory DOM tree. The constructor creates the kml root and its
 * Document element. genkmlBaseDocument then adds the shared styles, the extrusion placemark and
 * the flight-section folder. The app and add methods append placemarks that point at those styles
 * by id. genkmlBaseDocument must run before appFlightPath and addCoordinates, because
 * folderAbschnitt and extrusionNode stay null until it sets them. Timestamp placemarks go into
 * per-section subfolders, created lazily under a TimeStamps folder and cached in tsFolders, and
 * getDoc hands the finished tree to the caller.
 */
package de.velbetor.igc;

import de.velbetor.jutils.xml.XMLHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLDocument 
{
		private Document doc = null;
		private Element documentNode = null;
		private Node folderAbschnitt = null;
		private Node folderTasks = null;
		private Node folderTStamps = null;
		private Node extrusionNode = null;
		/**
		 * Keys are the folder index as a decimal string and values are section folder nodes, so
		 * repeated appTimeStamp calls with the same folderId share one folder.
		 */
		private Map tsFolders = new HashMap();
	
		private String iconhref="http://maps.google.com/mapfiles/kml/pal2/icon26.png";
		/**
		 * Colour strings use KML's aabbggrr hex order, so the first byte pair is opacity.
		 * linecolor is only the default for roadStyle, because genkmlBaseDocument replaces it when
		 * given a non-null colour.
		 */
		private String linecolor="7fcf0064";
		private String tsncolor="AAEEEEEE";
		private String tshcolor="7f50d0ed";
		private String extrcolor="5fffffff";	
						
		/**
		 * Scales are kept as strings because they are written directly as element text in the
		 * point styles.
		 */
		private String iconScaleNormal="0.3";
		private String iconScaleHigh="0.6";
		private String labelScaleNormal="0.4";
		private String labelScaleHigh="0.6";

		
	/**
	 * The namespace is set as a plain xmlns attribute on a non-namespaced element, and every later
	 * element is appended below documentNode.
	 */
	public KMLDocument()	
	{
		doc = XMLHelper.newDoc();
		Element kmlNode = doc.createElement("kml");
		kmlNode.setAttribute("xmlns","http://earth.google.com/kml/2.2");		
		doc.appendChild(kmlNode);

		documentNode = doc.createElement("Document");
		kmlNode.appendChild(documentNode);			
	}
	
	/**
	 * Appends a Style with the given id directly under Document and returns it, so callers can add
	 * further substyles, as genkmlBaseDocument does with PolyStyle.
	 */
	private Node appStyleNode(String id, String color, String width)
	{
		Node styleNode = XMLHelper.appendNode(doc, documentNode, "Style", null, "id", id);
		Node linestyleNode = XMLHelper.appendNode(doc, styleNode, "LineStyle", null,null,null);		
		XMLHelper.appendNode(doc, linestyleNode, "color", color,null,null);
		XMLHelper.appendNode(doc, linestyleNode, "width", width,null,null);
		return styleNode;
	}

	/**
	 * Builds a StyleMap plus two Styles whose ids are the map id with "normal" or "high" appended.
	 * For "fpStyle" the pairs point to "#fpStylenormal" and "#fpStylehigh". The normal style uses
	 * the smaller scales and tsncolor, the highlight style the larger scales and tshcolor.
	 */
	private Node appPointStyleNode(String id)
	{
		Node styleMapNode = XMLHelper.appendNode(doc, documentNode, "StyleMap", null, "id", id);
		
		Node pairNode = XMLHelper.appendNode(doc, styleMapNode, "Pair", null,null,null);		
		XMLHelper.appendNode(doc, pairNode, "key", "normal",null,null);
		XMLHelper.appendNode(doc, pairNode, "styleUrl", (new StringBuffer("#").append(id).append("normal")).toString(),null,null);

		pairNode = XMLHelper.appendNode(doc, styleMapNode, "Pair", null,null,null);
		XMLHelper.appendNode(doc, pairNode, "key", "highlight",null,null);
		XMLHelper.appendNode(doc, pairNode, "styleUrl", (new StringBuffer("#").append(id).append("high")).toString(),null,null);

		Node styleNormal = XMLHelper.appendNode(doc, documentNode, "Style", null, "id", (new StringBuffer(id).append("normal")).toString());
		Node iconstyleNode = XMLHelper.appendNode(doc, styleNormal, "IconStyle", null,null,null);		
		XMLHelper.appendNode(doc, iconstyleNode, "scale", iconScaleNormal,null,null);
		XMLHelper.appendNode(doc, iconstyleNode, "color", tsncolor, null,null);
		Node icon = XMLHelper.appendNode(doc, iconstyleNode, "Icon", null,null,null);
		XMLHelper.appendNode(doc, icon, "href", iconhref,null,null);		
		Node labelstyleNode = XMLHelper.appendNode(doc, styleNormal, "LabelStyle", null,null,null);
		XMLHelper.appendNode(doc, labelstyleNode, "scale", labelScaleNormal, null,null);

		Node styleHigh = XMLHelper.appendNode(doc, documentNode, "Style", null, "id", (new StringBuffer(id).append("high")).toString());
		iconstyleNode = XMLHelper.appendNode(doc, styleHigh, "IconStyle", null,null,null);		
		XMLHelper.appendNode(doc, iconstyleNode, "scale", iconScaleHigh,null,null);
		XMLHelper.appendNode(doc, iconstyleNode, "color", tshcolor, null,null);
		icon = XMLHelper.appendNode(doc, iconstyleNode, "Icon", null,null,null);
		XMLHelper.appendNode(doc, icon, "href", iconhref,null,null);
		labelstyleNode = XMLHelper.appendNode(doc, styleHigh, "LabelStyle", null,null,null);
		XMLHelper.appendNode(doc, labelstyleNode, "scale", labelScaleHigh, null,null);		
		return styleMapNode;	
	}	
	
	/**
	 * The description is wrapped in CDATA so desc can carry markup without escaping. The styleUrl
	 * element is left out entirely when styleUrl is null.
	 */
	private Node appPlacemarkNode(Node node, String name, String desc, String styleUrl) 
	{
		Node placemarkNode = XMLHelper.appendNode(doc, node, "Placemark", null,null,null);			
		XMLHelper.appendNode(doc, placemarkNode, "name", name, null,null);
		Node descNode = XMLHelper.appendNode(doc, placemarkNode, "description", null,null, null);
		descNode.appendChild(doc.createCDATASection(desc));
		if(styleUrl!=null)
		XMLHelper.appendNode(doc, placemarkNode, "styleUrl", styleUrl,null,null);		
		return placemarkNode;
	}

	/**
	 * Addiert neue Extrusion-Polymetry Segmente an
	 * @param name
	 * @param coordinaten
	 */
	public void addCoordinates(String name, StringBuffer coordinaten)
	{		
		// Only the name "Extrusion" has any effect; every other name is ignored.
		if(name.equals("Extrusion"))
		{		
			// Each call appends one more text node after the initial single space. The segments
			// are joined with nothing in between, so each segment must bring its own separating
			// whitespace.
			XMLHelper.getFirstNodeByName(extrusionNode, "coordinates").appendChild(doc.createTextNode(coordinaten.toString()));
		}
	}
		
	/**
	 * Fügt den Flugabschnitt als Multigeometry-Polyline an
	 * @param name
	 * @param desc
	 * @param coordinaten
	 */
	public void appFlightPath(String name, String desc, StringBuffer coordinaten)
	{		
		// Flight sections go into folderAbschnitt and use the roadStyle line style defined in
		// genkmlBaseDocument.
		Node placemarkNode = appPlacemarkNode(folderAbschnitt, name, desc, "#roadStyle" );
		Node multigeomNode = XMLHelper.appendNode(doc, placemarkNode, "MultiGeometry", null,null,null);					
		Node linestringNode = XMLHelper.appendNode(doc, multigeomNode, "LineString", null,null,null);			
		XMLHelper.appendNode(doc, linestringNode, "altitudeMode", "absolute",null,null);	
		// The coordinates element starts with a single space, and the coordinate text is appended
		// after it.
		Node coordinatenNode = XMLHelper.appendNode(doc, linestringNode, "coordinates", " ",null,null);
		coordinatenNode.appendChild(doc.createTextNode(coordinaten.toString()));
	}
		
	/**
	 * Adds a task as a line string to the Tasks folder,
	 * creating the folder on first use.
	 * @param name
	 * @param desc
	 * @param coordinaten
	 */
	public void appTaskFolder(String name, String desc, StringBuffer coordinaten)
	{				
		// The Tasks folder is appended to Document on the first call only, so it lands after
		// whatever was added before that call.
		if(folderTasks==null)
		{
			folderTasks = XMLHelper.appendNode(doc, documentNode, "Folder", null, "ID","Tasks");
			XMLHelper.appendNode(doc, folderTasks, "name", "Tasks", null,null);
		}		
		Node placemarkNode = appPlacemarkNode(folderTasks, name, desc, "#taskStyle");		
		Node linestringNode = XMLHelper.appendNode(doc, placemarkNode, "LineString", null,null,null);
		XMLHelper.appendNode(doc, linestringNode, "tessellate", "1", null,null);
		Node coordinatenNode = XMLHelper.appendNode(doc, linestringNode, "coordinates", " ",null,null);
		coordinatenNode.appendChild(doc.createTextNode(coordinaten.toString()));
	}

	/**
	 * Appends a Timestamp (incl camera)
	 * @param ts
	 * @param folderId
	 */
	public void appTimeStamp(TsInfo ts, int folderId)
	{
		// Create the Ordner for Timestamps
		if(folderTStamps==null)
		{
			// Created on first use, so getAbschnittFolder below always has a parent folder to
			// append to.
			folderTStamps = XMLHelper.appendNode(doc, documentNode, "Folder", null, "ID","timestamps");
			XMLHelper.appendNode(doc, folderTStamps, "name", "TimeStamps", null,null);		
			XMLHelper.appendNode(doc, folderTStamps, "open", "0", null,null);
		}
		
		// add the timestamp to the folder (Abschnittfolder)
		Node folderTsAbschnitt = getAbschnittFolder(folderId);		
		Node pmNode = appPlacemarkNode(folderTsAbschnitt, ts.name, ts.desc, "#fpStyle");
		// add dynamic Color
		if(ts.iconcolor!=null)
		{
			Node style = XMLHelper.appendNode(doc, pmNode, "Style", null, null, null);
			Node istyle = XMLHelper.appendNode(doc, style, "IconStyle", null, null, null);
			XMLHelper.appendNode(doc, istyle, "color", ts.iconcolor, null, null);
		}	
		Node point = XMLHelper.appendNode(doc, pmNode, "Point", null,null,null);
		XMLHelper.appendNode(doc, point, "altitudeMode", "absolute",null,null);	
		XMLHelper.appendNode(doc, point, "coordinates", ts.coordinaten,null,null);

		Node tsNode = XMLHelper.appendNode(doc, pmNode, "TimeStamp", null, null,null);
		XMLHelper.appendNode(doc, tsNode, "when", ts.timestamp, null,null);

		// Camera sets the viewpoint for this placemark from the camera values carried on ts.
		Node cameraNode = XMLHelper.appendNode(doc, pmNode, "Camera", null,null,null);			
		XMLHelper.appendNode(doc, cameraNode, "longitude", ts.camLongitude,null,null);			
		XMLHelper.appendNode(doc, cameraNode, "latitude", ts.camLatitude,null,null);
		XMLHelper.appendNode(doc, cameraNode, "altitude", ts.camAltitude,null,null);
		XMLHelper.appendNode(doc, cameraNode, "heading", ts.camHeading,null,null);
		XMLHelper.appendNode(doc, cameraNode, "tilt", ts.camTilt,null,null);
		XMLHelper.appendNode(doc, cameraNode, "roll", ts.camRoll,null,null);
		XMLHelper.appendNode(doc, cameraNode, "altitudeMode", "absolute",null,null);				
	}	

	public void genkmlBaseDocument(String lcolor)
	{	
		// A null lcolor keeps the current linecolor.
		if(lcolor!=null) linecolor =lcolor;
		
		// Flugstile
		appStyleNode("roadStyle", linecolor, "5");
		
		// Tasks 	
		appStyleNode("taskStyle", "ff0000ff", "3");

		// FlightPath
		appPointStyleNode("fpStyle");
	
		// Extrusion
		Node styleNode = appStyleNode("polyline", "00ff0000", "1");			
		// The PolyStyle fills the extruded wall under the line with extrcolor, while the style's
		// own line colour and width come from appStyleNode.
		Node polystyleNode = XMLHelper.appendNode(doc, styleNode, "PolyStyle", null,null,null);
		XMLHelper.appendNode(doc, polystyleNode, "color", extrcolor,null,null);
		
		// The extrusion placemark sits directly under Document, and its coordinates stay a single
		// space until addCoordinates appends to them.
		extrusionNode = appPlacemarkNode(documentNode, "Extrusion", "Extrusion Anzeige", "#polyline");			
		Node linestringNode = XMLHelper.appendNode(doc, extrusionNode, "LineString", null,null,null);		
		XMLHelper.appendNode(doc, linestringNode, "extrude", "1",null,null);	
		XMLHelper.appendNode(doc, linestringNode, "altitudeMode", "absolute",null,null);			
		XMLHelper.appendNode(doc, linestringNode, "coordinates", " ",null,null);
		
		// The output order is styles, then extrusion, then the Flugabschnitte folder. Tasks and
		// TimeStamps folders, if any, follow later.
		folderAbschnitt= XMLHelper.appendNode(doc, documentNode, "Folder", null, "ID","abschnitte");
		XMLHelper.appendNode(doc, folderAbschnitt, "name", "Flugabschnitte", null,null);
		
	}
	
	public Document getDoc()
	{
		return doc;
	}
	
	/**
	 * For i=3 the key is "3", and a new folder with ID and name "Flugabschnitt 3" is created under
	 * folderTStamps. A second call with 3 returns the cached node. The method relies on
	 * folderTStamps already existing.
	 */
	private Node getAbschnittFolder(int i)
	{
		String index=String.valueOf(i);
		if(tsFolders.containsKey(index)) return (Node)tsFolders.get(index);
		Node newFolder = XMLHelper.appendNode(doc, folderTStamps, "Folder", null, "ID",
				(new StringBuffer("Flugabschnitt ").append(i)).toString());
		XMLHelper.appendNode(doc, newFolder, "name", (new StringBuffer("Flugabschnitt ").append(i)).toString(), null,null);		
		XMLHelper.appendNode(doc, newFolder, "open", "0", null,null);			
		tsFolders.put(index, newFolder);
		return newFolder;
	}		
	
}
