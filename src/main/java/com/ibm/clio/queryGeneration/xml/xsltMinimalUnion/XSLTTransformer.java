package com.ibm.clio.queryGeneration.xml.xsltMinimalUnion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs an XSLT stylesheet on an XML document with the JDK's XSLT processor.
 */
public class XSLTTransformer
{
	public XSLTTransformer()
	{
	}

	/**
	 * Transforms the document at inputXmlPath with the stylesheet text, writes the result to
	 * outputPath when it is not null, and returns the result.
	 */
	public String transform(String inputXmlPath, String xsltText, String outputPath)
		throws TransformerException, java.io.IOException
	{
		// the JDK's own XSLT 1.0 processor, whatever else is on the class path
		TransformerFactory factory = TransformerFactory.newDefaultInstance();
		Transformer transformer = factory.newTransformer(new StreamSource(new StringReader(xsltText)));
		StringWriter result = new StringWriter();
		transformer.transform(new StreamSource(new File(inputXmlPath)), new StreamResult(result));
		String xml = result.toString();
		if (outputPath != null)
		{
			try (Writer out = new OutputStreamWriter(new FileOutputStream(outputPath), "UTF-8"))
			{
				out.write(xml);
			}
		}
		return xml;
	}
}
