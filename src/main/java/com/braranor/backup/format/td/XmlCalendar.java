/*
 * Restores calendar events from an XML backup by running a namespace-aware SAX reader over an
 * android.sax handler tree rooted at NewDataSet, with one Calendar element per event. The start of
 * each Calendar element puts a new CalendarEvents into the shared event field. Each bound child
 * element copies its text into that event. The end of the Calendar element restores the event and
 * reports to the composer. parse stores the composer, runs the reader and returns the result
 * field, which holds the last restore outcome unless cancellation or an exception replaced it.
 * result is never reset, so each parse needs a fresh instance.
 */
package com.braranor.backup.format.td;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.braranor.backup.composer.calendar.CalendarXmlRestoreComposer;
import com.braranor.util.ApplicationHelper;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlCalendar {

	/**
	 * The event being filled, replaced at each Calendar start; child listeners fire only inside a
	 * Calendar element, so they write into the current event.
	 */
	private CalendarEvents event = null;
	private CalendarXmlRestoreComposer composer = null;
	/**
	 * Starts at 8197 and is returned unchanged when the input holds no Calendar element. Events
	 * are restored only while it is 8197 or 8193, so after a restore returns any other value, the
	 * remaining events are still parsed but no longer restored.
	 */
	private int result = 8197;

	/**
	 * Children are matched by exact local name, and android.sax passes over any element under
	 * Calendar that has no listener bound here.
	 */
	private RootElement buildRootElement() {
		RootElement root = new RootElement("NewDataSet");
		Element elementCalendar = root.getChild("Calendar");
		bindCalendarElement(elementCalendar);
		bindTitle(elementCalendar);
		bindDescription(elementCalendar);
		bindEventLocation(elementCalendar);
		bindDtstart(elementCalendar);
		bindDtend(elementCalendar);
		bindEventTimezone(elementCalendar);
		bindDuration(elementCalendar);
		bindHasAlarm(elementCalendar);
		bindRrule(elementCalendar);
		bindEventStatus(elementCalendar);
		bindCalendarId(elementCalendar);
		return root;
	}

	private void bindCalendarElement(Element elementCalendar) {
		elementCalendar.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				event = new CalendarEvents(ApplicationHelper.getContext());
			}
		});
		elementCalendar.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Cancellation is checked once per event, after its fields are read and before it
				// is written, so it never interrupts a restore in progress.
				if (result == 8197
						|| result == 8193) {
					if (composer.isCancelled()) {
						// Throws ArithmeticException to abort parsing; parse() maps it to 8195.
						int temp = 1 / 0;
						System.out.println(temp);
						return;
					}

					// The restore outcome becomes both the gate for later events and the value
					// parse returns, unless a later exception overrides it.
					result = event.restore();

					// Only 8193 advances the composer's progress.
					if (result == 8193) {
						composer.onItemRestored();
					} else {
						System.out.println((String) null);
					}
				}
			}
		});
	}

	private void bindDescription(Element elementCalendar) {
		Element elementDescription = elementCalendar.getChild("description");
		elementDescription.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setDescription(body);
			}
		});
	}

	private void bindDtend(Element elementCalendar) {
		Element elementDtend = elementCalendar.getChild("dtend");
		elementDtend.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setDtend(body);
			}
		});
	}

	private void bindDtstart(Element elementCalendar) {
		Element elementDtstart = elementCalendar.getChild("dtstart");
		elementDtstart.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setDtstart(body);
			}
		});
	}

	private void bindDuration(Element elementCalendar) {
		Element elementDuration = elementCalendar.getChild("duration");
		elementDuration.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setDuration(body);
			}
		});
	}

	private void bindHasAlarm(Element elementCalendar) {
		Element elementHasAlarm = elementCalendar.getChild("hasAlarm");
		elementHasAlarm.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setHasAlarm(body);
			}
		});
	}

	private void bindCalendarId(Element elementCalendar) {
		Element elementCalendarId = elementCalendar.getChild("calendar_id");
		elementCalendarId.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setCalendarId(body);
			}
		});
	}

	private void bindEventLocation(Element elementCalendar) {
		Element elementEventLocation = elementCalendar.getChild("eventLocation");
		elementEventLocation.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setEventLocation(body);
			}
		});
	}

	private void bindRrule(Element elementCalendar) {
		Element elementRrule = elementCalendar.getChild("rrule");
		elementRrule.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setRrule(body);
			}
		});
	}

	private void bindEventStatus(Element elementCalendar) {
		Element elementEventStatus = elementCalendar.getChild("evnetStatus");
		elementEventStatus.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setEventStatus(body);
			}
		});
	}

	private void bindEventTimezone(Element elementCalendar) {
		Element elementEventTimezone = elementCalendar.getChild("eventTimezone");
		elementEventTimezone.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setEventTimezone(body);
			}
		});
	}

	private void bindTitle(Element elementCalendar) {
		Element elementTitle = elementCalendar.getChild("title");
		elementTitle.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				event.setTitle(body);
			}
		});
	}
	
	
	/**
	 * composer is stored before parsing because the end listener dereferences it. An empty stream,
	 * malformed XML or a failure to create the parser ends in 8194, and a cancel ends in 8195.
	 */
	public int parse(InputStream in, CalendarXmlRestoreComposer composer) {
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
			// A fresh handler tree is built on each call, and its listeners read and write this
			// instance's fields.
			xr.setContentHandler(buildRootElement().getContentHandler());
			InputSource is = new InputSource(in);
			// Runs synchronously, so every listener fires inside this call and result is final
			// when it returns.
			xr.parse(is);
		} catch (ArithmeticException e) {
			result = 8195;
		} catch (Exception e) {
			result = 8194;
		}
		return result;
	}
}
