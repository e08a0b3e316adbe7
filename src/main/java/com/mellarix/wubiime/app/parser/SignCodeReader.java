/*
 * Pulls the SignCode element's text out of a lexicon archive's XML file; the city lexicon screen
 * compares it with the .gcel sign code.
 */
package com.mellarix.wubiime.app.parser;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从词库压缩包xml中解析签名码sigCode
 */
public class SignCodeReader {

    /**
     * Parses the file as UTF-8 with a pull parser and returns the text of the SignCode element; if
     * several appear, the last one wins. Returns null when the file has none. On any exception it
     * prints the stack trace and returns whatever was read before the failure.
     */
    public static String readSignCode(File file){
        FileInputStream inputStream = null;
        String signCode = null;
        try{
            inputStream = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if("SignCode".equals(parser.getName())){
                            signCode = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

            inputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return signCode;
    }
}
