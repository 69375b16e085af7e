/*
 * Walks a pull parser from its current event to the end of the document. For every start tag named
 * type, it copies the extension and mimetype attributes into a fresh MimeTypes map, which it
 * returns; all other elements are skipped.
 */
package kr.ac.valvatro.mobile.android;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads res/xml/mimetypes.xml: each type element gives an extension with its dot and its MIME
 * type.
 */
public class MimeTypeParser {

  private static final String TAG_TYPE = "type";
  private static final String ATTR_EXTENSION = "extension";
  private static final String ATTR_MIMETYPE = "mimetype";

  public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
    MimeTypes mimeTypes = new MimeTypes();
    // The parser is not rewound, so elements before its current position are never read.
    int eventType = in.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (eventType == XmlPullParser.START_TAG && in.getName().equals(TAG_TYPE)) {
        // getAttributeValue gives null for an absent attribute, and that null goes to put
        // unchanged.
        mimeTypes.put(in.getAttributeValue(null, ATTR_EXTENSION), in.getAttributeValue(null, ATTR_MIMETYPE));
      }
      eventType = in.next();
    }
    return mimeTypes;
  }
}
