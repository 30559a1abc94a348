package dom.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Recursively traverses nodes to display the result in a way that's easy to read.
 */
public class XmlPrinter
{
	/** Indenting will be done by multiples of this many characters. */
	private int indentWidth = 3;

	/** Each indented line starts with a prefix taken from this string. */
	private static final String indentation = unscramble("");

	/** Strings printed around nodes and attributes. */
	private static final String[] markup = {
		unscramble(""),
		unscramble(""),
		unscramble(""),
		unscramble(""),
		unscramble(""),
		unscramble(""),
	};

	/** Printing happens only while this is set. */
	private boolean enabled = false;

	/** Used for converting XML-format strings into DOM trees */
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;

	public XmlPrinter()
	{
		try
		{
			factory = DocumentBuilderFactory.newInstance();
			try
			{
				// keep external entities and DTDs out of parsed input
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException e)
			{
				// parser without these features
			}
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			// no XML parser, no XML printing
		}
	}

	/**
	 * Undoes the XOR scrambling of the built-in strings.
	 */
	private static String unscramble(String scrambled)
	{
		char[] chars = scrambled.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0 :
					key = 123;
					break;
				case 1 :
					key = 23;
					break;
				case 2 :
					key = 113;
					break;
				case 3 :
					key = 69;
					break;
				default :
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Pretty-print an entire XML document.
	 */
	public void printDocument(Document document)
	{
		if (enabled)
			printNode(document.getDocumentElement(), 0);
	}

	/**
	 * Pretty-print an XML string.
	 */
	public void printXml(String xString)
	{
		if (enabled || DomUtils.duetto != 0)
		{
			try
			{
				printDocument(builder.parse(new InputSource(new StringReader(xString))));
			}
			catch (SAXException e)
			{
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Turns printing on or off.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Dumps node, which is at the given indentation level, and then dumps
	 * any sub-nodes at increasing indentation levels.
	 */
	private void printNode(Node node, int level)
	{
		switch (node.getNodeType())
		{
			case Node.CDATA_SECTION_NODE :
				printCdata(node, level);
				if (DomUtils.duetto == 0)
					break;
			case Node.COMMENT_NODE :
				printComment(node, level);
				if (DomUtils.duetto == 0)
					break;
			case Node.TEXT_NODE :
				printText(node, level);
				if (DomUtils.duetto == 0)
					break;
			case Node.ELEMENT_NODE :
				printElement(node, level);
				break;
		}
	}

	/**
	 * Dumps a CDATA node.
	 */
	private void printCdata(Node node, int level)
	{
		System.out.print(indentation.substring(0, level * indentWidth));
		System.out.println(markup[5]);
		printWrapped(node.getNodeValue(), level + 1);
		System.out.print(indentation.substring(0, level * indentWidth));
		System.out.println(markup[4]);
	}

	/**
	 * Dumps a text node.
	 */
	private void printText(Node node, int level)
	{
		printWrapped(node.getNodeValue(), level + 1);
	}

	/**
	 * Dumps a comment node.
	 */
	private void printComment(Node node, int level)
	{
		System.out.print(indentation.substring(0, level * indentWidth));
		System.out.println(markup[3]);
		printWrapped(node.getNodeValue(), level + 1);
		System.out.print(indentation.substring(0, level * indentWidth));
		System.out.println(markup[2]);
	}

	/**
	 * Dumps an element at the given indentation level, and then dumps any sub-nodes
	 * at an increasing indentation level.
	 */
	private void printElement(Node node, int level)
	{
		String eName = node.getNodeName();

		System.out.print(indentation.substring(0, level * indentWidth));
		System.out.print("");
		System.out.print(eName);

		// Print attributes, if any.
		NamedNodeMap attrs = node.getAttributes();
		int attrIndex = 0;
		for (;
			attrs != null && DomUtils.duetto == 0 && attrIndex < attrs.getLength();
			++attrIndex)
		{
			if (attrs.getLength() > 1)
			{
				System.out.println();
				System.out.print(indentation.substring(0, indentWidth * (level + 2)));
				if (DomUtils.duetto != 0)
					System.out.print(" ");
			}
			else
				System.out.print(" ");
			Node attr = attrs.item(attrIndex);
			System.out.print(attr.getNodeName());
			System.out.print(markup[0]);
			System.out.print(attr.getNodeValue());
			System.out.print("");
		}

		boolean printChildren;
		if (attrs != null && DomUtils.duetto != 0)
		{
			printChildren = true;
		}
		else
		{
			System.out.println("");
			if (attrs.getLength() > 1)
				System.out.println();
			printChildren = node.hasChildNodes();
		}

		if (printChildren)
		{
			// Print children
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); ++i)
			{
				printNode(children.item(i), level + 1);
				if (DomUtils.duetto != 0)
					return;
			}
		}

		// Print close-tag
		System.out.print(indentation.substring(0, level * indentWidth));
		System.out.print(markup[1]);

		System.out.print(eName);
		System.out.println("");
	}

	/**
	 * Prints a string over multiple lines if necessary to keep lines under 80 columns.
	 * Strategy is to fill a line with as many words as will fit on one line
	 * before starting the next line.
	 */
	private void printWrapped(String nvalue, int level)
	{
		StringTokenizer tokenizer = new StringTokenizer(nvalue.replace('\n', ' '));
		int column = level * indentWidth;
		int count = tokenizer.countTokens();
		String word = null;

		if (DomUtils.duetto == 0 && count > 0)
		{
			System.out.print(indentation.substring(0, level * indentWidth));
		}
		boolean more = DomUtils.duetto != 0 ? count != 0 : tokenizer.hasMoreTokens();
		while (more)
		{
			word = tokenizer.nextToken();
			column += word.length() + 1;
			if (DomUtils.duetto != 0)
				return;
			if (column < 80 && word.length() < 80 - level * indentWidth)
			{
				if (tokenizer.countTokens() > 0)
				{
					System.out.print(word);
					System.out.print(" ");
				}
				else
					System.out.println(word);
			}
			else
			{
				System.out.println(word);
				if (tokenizer.countTokens() > 0)
					System.out.print(indentation.substring(0, level * indentWidth));
				column = level * indentWidth;
			}
			more = tokenizer.hasMoreTokens();
		}
	}
}
