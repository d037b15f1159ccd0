package com.jalnotra.video.vast.parser;

import com.jalnotra.common.filter.AdFilter;
import com.jalnotra.util.Logger;
import com.jalnotra.video.util.XmlUtils;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;
import com.jalnotra.video.vast.model.VAST_DOC_ELEMENTS;
import com.galribex.AdapterRegistry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Parses a VAST response, follows wrapper tags, and keeps the ads that pass AdFilter. process()
 * must run before getModels() returns anything useful.
 */
public final class VastParser {

	private AdapterRegistry adapterRegistry;
	
	public VastParser(AdapterRegistry adapterReg) {
		adapterRegistry = adapterReg;
	}

	/**
	 * Holds the accepted VASTModel objects. It is null before process() and after a failed parse,
	 * and empty when every ad was filtered out.
	 */
	private ArrayList models;
	/**
	 * Gets the root VAST element of every document visited, the first response and then each
	 * wrapper target in turn. process() clears it first and cuts the ads out of it.
	 */
	private StringBuilder mergedXml = new StringBuilder(500);

	/**
	 * Returns 0 when the chain ends in a non-wrapper document, 2 when a wrapper URL cannot be
	 * opened, 3 when a document does not parse, and 6 once depth reaches 5. The first call passes
	 * depth 0, so at most five documents are read.
	 */
	private int parseStream(InputStream xmlStream, int depth) {
		Logger.logInfo("processUri");
		if (depth >= 5) {
			Logger.logInfo("VAST wrapping exceeded max limit of 5");
			try {
				xmlStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 6;
		}

		final Document doc = parseDocument(xmlStream);

		// Close the input stream.
		try {
			// The stream is closed before the null check, so it is closed even when parsing
			// failed.
			xmlStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (doc == null)
			return 3;

		Logger.logInfo("About to merge doc into main doc.");
		String vastXml = XmlUtils.nodeToString(doc.getElementsByTagName("VAST")
				.item(0));
		mergedXml.append(vastXml);
		Logger.logInfo("Merge successful.");

		// Only the first ad-tag URI is followed. A document without one ends the recursion with
		// success.
		NodeList adTagUris = doc.getElementsByTagName(VAST_DOC_ELEMENTS.vastAdTagURI.getValue());
		if ((adTagUris == null) || (adTagUris.getLength() == 0)) {
			return 0;
		}

		Logger.logInfo("Doc is a wrapper. ");
		String wrapperUrl = XmlUtils.getElementValue(adTagUris.item(0));
		Logger.logInfo("Wrapper URL: " + wrapperUrl);

		InputStream wrapperStream = null;
		try {
			URL url = new URL(wrapperUrl);
			wrapperStream = url.openStream();
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}

		// A nested failure code is passed up unchanged.
		return parseStream(wrapperStream, depth + 1);
	}

private int processXmlString(String xmlString, int depth) {
		
		
		ByteArrayInputStream xmlStream = null;

		// First convert to an InputStream
		try {
			xmlStream = new ByteArrayInputStream(xmlString.getBytes(Charset
					.defaultCharset().name()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parsing always starts at depth 0, whatever depth is passed in.
		return parseStream(xmlStream, 0);
	}

	/**
	 * Returns null on any parse failure instead of throwing. Callers treat null as status 3.
	 */
	private static Document parseDocument(InputStream xmlStream) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document doc;

		Logger.logInfo("About to create doc from InputStream");

		doc = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed document where the parser allows it.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception unsupported) {
				// The parser does not support these features.
			}
			builder = factory.newDocumentBuilder();
			doc = builder.parse(xmlStream);
			// normalize() merges adjacent text nodes, so element values come back as single
			// strings.
			doc.getDocumentElement().normalize();

			Logger.logInfo("Doc successfully created.");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Returns the status of the wrapper walk when it is not 0. Otherwise it returns 3 when no <Ad>
	 * element could be cut out, 5 when AdFilter rejected every ad, and 0 when at least one was
	 * kept.
	 */
	public final int process(String xml) {
		Logger.logInfo("process");
		// Reset first, so a failed call never leaves models from an earlier call visible.
		models = null;
		mergedXml.setLength(0);

		int result = processXmlString(xml, 0);
		if (result != 0) {
			return result;
		}
		

		
		// Split the response and the wrapper targets into single <Ad> documents.
		xml = mergedXml.toString();
		int startFrom = 0;
		int adStart = 0, adEnd = 0;
		int endFrom = 0;
		ArrayList list = new ArrayList();
		// The ads are cut from the merged documents, so a wrapper's target ads are found too. For
		// "<Ad>a</Ad><Ad>b</Ad>", the first pass takes 0..5 and appends "</Ad>". The next search
		// starts at 1 and 6, which finds 10 and 15.
		while (true) {
			if ((startFrom == -1) || (endFrom == -1))
				break;
			adStart = xml.indexOf("<Ad>", startFrom);
			int attrAd = xml.indexOf("<Ad ", startFrom);
			if (adStart == -1 || (attrAd != -1 && attrAd < adStart)) {
				// "<Ad " (the tag with attributes) is taken when it comes before the next plain
				// "<Ad>".
				adStart = attrAd;
			}
			adEnd = xml.indexOf("</Ad>", endFrom);
			if ((adStart == -1) || (adEnd == -1))
				break;
			String adxml = xml.substring(adStart, adEnd) + "</Ad>";
			Logger.logInfo(adxml);
			list.add(XmlUtils.stringToDocument(adxml));
			// Moving one character past each match keeps the next search from finding the same tag
			// again.
			startFrom = adStart + 1;
			endFrom = adEnd + 1;

		}

		try {
		
			// An exception part way through leaves the models accepted so far in place. The rest
			// of the ads are skipped.
			models = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				Document adDoc = (Document) list.get(i);
				VASTModel model = new VASTModel(adDoc);
				// An ad without creatives is skipped. Only creative 0 is read below.
				if (model.getCreativeList().isEmpty())
					continue;
				Logger.logInfo("model=" + model.getCreativeList().get(0));
				Logger.logInfo("getSequence="
						+ ((VASTCreative) model.getCreativeList().get(0))
								.getSequence());
				if (AdFilter.accept(model,
						adapterRegistry)) {
					models.add(model);
					// The chosen media URL and size always come from the first creative.
					model.setPickedMediaFileURL(((VASTCreative) model
							.getCreativeList().get(0)).getPickedVideoUrl());
					model.setVideoWidth(((VASTCreative) model
							.getCreativeList().get(0)).getPickedVideoWidth());
					model.setVideoHeight(((VASTCreative) model
							.getCreativeList().get(0)).getPickedVideoHeight());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list.isEmpty()){
			return 3;
		}
		if (models.isEmpty()) {
			return 5;
		}

		return 0;
	}

	public final ArrayList getModels() {
		return models;
	}
}
