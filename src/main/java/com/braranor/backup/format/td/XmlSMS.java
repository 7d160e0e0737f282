/*
 * Restores SMS messages from an XML backup: a SAX reader feeds an android.sax handler tree rooted
 * at NewDataSet, with one SMS element per message. Opening an SMS element starts a new SMSNode in
 * the shared node field, and each bound child element copies its text into that node. Closing the
 * SMS element restores the node and notifies the composer. parse is the entry point: it installs
 * the composer, runs the reader to completion and returns the result field. Because result
 * survives between calls, an instance serves one parse.
 */
package com.braranor.backup.format.td;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.braranor.backup.composer.sms.SmsXmlRestoreComposer;
import com.braranor.util.ApplicationHelper;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlSMS {

	/**
	 * The message under construction; it is valid only between the start and end of an SMS
	 * element, which is the only place the child listeners fire.
	 */
	private SMSNode node = null;
	/**
	 * Set by parse before any listener runs; the end listener uses it for cancel checks and
	 * progress.
	 */
	private SmsXmlRestoreComposer composer = null;
	/**
	 * Starts at 8197, which is reported unchanged when the document holds no SMS element. After a
	 * restore returns anything but 8193, later messages are still read but not restored.
	 */
	private int result = 8197;

	/**
	 * Child text elements are bound by exact local name, and unbound tags are skipped. Binding
	 * order does not matter, because each listener fires only for its own tag.
	 */
	private RootElement buildRootElement() {
		RootElement root = new RootElement("NewDataSet");
		Element elementSms = root.getChild("SMS");

		bindSmsElement(elementSms);
		bindAddress(elementSms);
		bindDate(elementSms);
		bindProtocol(elementSms);
		bindRead(elementSms);
		bindStatus(elementSms);
		bindType(elementSms);
		bindReplyPathPresent(elementSms);
		bindBody(elementSms);
		bindServiceCenter(elementSms);
		bindServiceDate(elementSms);
		bindDestPort(elementSms);
		bindLocked(elementSms);
		bindErrorCode(elementSms);
		bindSeen(elementSms);
		bindSecurity(elementSms);

		return root;
	}

	private void bindAddress(Element elementSms) {
		Element elementAddress = elementSms.getChild("address");

		elementAddress.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setAddress(body);
			}
		});
	}

	private void bindDate(Element elementSms) {
		Element elementDate = elementSms.getChild("date");
		elementDate.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setDate(body);
			}
		});
	}

	private void bindSmsElement(Element elementSms) {
		elementSms.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A new node per message means a tag missing from one message cannot carry over a
				// value from the message before it.
				node = new SMSNode(ApplicationHelper.getContext());
			}
		});
		elementSms.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				if (result == 8197
						|| result == 8193) {
					// Polled once per message, after its fields are read but before it is written.
					if (composer.isCancelled()) {
						// Throws ArithmeticException to abort parsing; parse() maps it to 8195.
						int temp = 1 / 0;
						System.out.println(temp);
						return;
					}

					// The node's restore outcome becomes the running status that gates every later
					// message.
					result = node.restore();

					// Progress is reported only for 8193; any other value stops further restores
					// through the guard above.
					if (result == 8193) {
						composer.notifyRestored();
					} else {
						System.out.println((String) null);
					}
				}
			}
		});

	}

	private void bindProtocol(Element elementSms) {
		Element elementProtocol = elementSms.getChild("protocol");
		elementProtocol.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setProtocol(body);
			}
		});
	}

	private void bindRead(Element elementSms) {
		Element elementRead = elementSms.getChild("read");
		elementRead.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setRead(body);
			}
		});
	}

	private void bindStatus(Element elementSms) {
		Element elementStatus = elementSms.getChild("status");
		elementStatus.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setStatus(body);
			}
		});
	}

	private void bindType(Element elementSms) {
		Element elementType = elementSms.getChild("type");
		elementType.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setType(body);
			}
		});
	}

	private void bindReplyPathPresent(Element elementSms) {
		Element elementReplyPathPresent = elementSms.getChild("reply_path_present");
		elementReplyPathPresent.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setReplyPathPresent(body);
			}
		});
	}

	private void bindBody(Element elementSms) {
		Element elementBody = elementSms.getChild("body");
		elementBody.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setBody(body);
			}
		});
	}

	private void bindServiceCenter(Element elementSms) {
		Element elementServiceCenter = elementSms.getChild("service_center");
		elementServiceCenter.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setServiceCenter(body);
			}
		});
	}

	private void bindServiceDate(Element elementSms) {
		Element elementServiceDate = elementSms.getChild("service_date");
		elementServiceDate.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setServiceDate(body);
			}
		});
	}

	private void bindDestPort(Element elementSms) {
		Element elementDestPort = elementSms.getChild("dest_port");
		elementDestPort.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setDestPort(body);
			}
		});
	}

	private void bindLocked(Element elementSms) {
		Element elementLocked = elementSms.getChild("locked");
		elementLocked.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setLocked(body);
			}
		});
	}

	private void bindErrorCode(Element elementSms) {
		Element elementErrorCode = elementSms.getChild("error_code");
		elementErrorCode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setErrorCode(body);
			}
		});
	}

	private void bindSeen(Element elementSms) {
		Element elementSeen = elementSms.getChild("seen");
		elementSeen.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setSeen(body);
			}
		});
	}

	private void bindSecurity(Element elementSms) {
		Element elementSecurity = elementSms.getChild("security");
		elementSecurity.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				node.setSecurity(body);
			}
		});

	}

	/**
	 * composer is stored first because listeners reached during xr.parse use it. Malformed or
	 * empty input, or a parser that cannot be created, ends in 8194, and a cancel ends in 8195.
	 */
	public int parse(InputStream in, SmsXmlRestoreComposer composer) {
		try {
			this.composer = composer;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// android.sax elements match local names, which only a namespace-aware parser reports
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities; ignored where the parser lacks the features.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(buildRootElement().getContentHandler());
			InputSource is = new InputSource(in);
			// Blocks until the whole stream is read or an exception escapes from a listener or the
			// parser.
			xr.parse(is);
		} catch (ArithmeticException e) {
			result = 8195;
		} catch (Exception e) {
			result = 8194;
		}

		return result;
	}
}
