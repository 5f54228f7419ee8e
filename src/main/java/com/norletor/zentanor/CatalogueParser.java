package com.norletor.zentanor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.Span;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;

/**
 * Fetches link and saves one CatalogueGroup per named header to activity.categoryStore.
 * Each finished path sends one message holding a Bundle with "total" and clears running.
 */
public final class CatalogueParser implements Runnable {
    public static boolean running = false;
    private Handler handler;
    private zentanorMain activity;
    
    
    public CatalogueParser(final ActivityHandler handler, final zentanorMain a) {
        super();
        // Set in the constructor, so the flag reads true from creation, before run() starts.
        CatalogueParser.running = true;
        this.handler = handler;
        this.activity = a;
    }

    
    @Override
    public final void run() {
        final Parser parser = new Parser();
        final NodeList nodes = new NodeList();
        NodeList listCatalogue = new NodeList();
        NodeList catalogues = new NodeList();
        NodeList cataLinks = new NodeList();
        final Message m = Message.obtain();
        try {
            parser.setURL(this.activity.link);
            parser.setEncoding(parser.getEncoding());
            final NodeIterator e = parser.elements();
            while (e.hasMoreNodes()) {
                nodes.add(e.nextNode());
            }
        }
        catch (Exception e2) {
            // Any fetch or parse error is reported as noNetwork, with total 0 and hasError set.
            e2.printStackTrace();
            this.activity.hasError = true;
            this.activity.errorMessage = this.activity.getResources().getString(R.string.noNetwork);
            final Bundle bd = new Bundle();
            bd.putInt("total", 0);
            final Message timeOut = Message.obtain();
            timeOut.obj = bd;
            this.handler.sendMessage(timeOut);
            CatalogueParser.running = false;
            return;
        }
        // Each header span is paired by index with the div holding its links
        listCatalogue = nodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Span.class), new HasAttributeFilter("class", "header")), true);
        catalogues = nodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("class", "textContainer")), true);
        // No textContainer div means the page did not match. This is reported as retrieveFailure
        // with total 0.
        if (catalogues.size() > 0) {
            // A good read clears the error of an earlier failed one, so the stored groups show.
            this.activity.hasError = false;
            int total = 0;
            // Loops over the divs and takes the header span at the same index. Divs past the last
            // span have no header and are left out.
            for (int i = 0; i < catalogues.size() && i < listCatalogue.size(); ++i) {
                final Span catalogue = (Span)listCatalogue.elementAt(i);
                final Div div = (Div)catalogues.elementAt(i);
                final String cssClass = catalogue.getAttribute("class");
                final String name = catalogue.getStringText().trim();
                // Headers with empty text are skipped and not counted in total.
                if (cssClass != null && cssClass.equals("header") && name.length() > 0) {
                    final CatalogueGroup group = new CatalogueGroup(name);
                    final NodeList divChildren = div.getChildren();
                    cataLinks = divChildren.extractAllNodesThatMatch(new NodeClassFilter(LinkTag.class), true);
                    for (int j = 0; j < cataLinks.size(); ++j) {
                        final LinkTag link = (LinkTag)cataLinks.elementAt(j);
                        final String linkName = link.getStringText().trim();
                        final String linkUrl = link.extractLink().trim();
                        group.addItem(linkName, linkUrl);
                    }
                    // A group that saveCategory rejects with an exception is dropped and not counted.
                    try {
                        this.activity.categoryStore.saveCategory(group);
                        ++total;
                    }
                    catch (Exception ex) {}
                }
            }
            final Bundle bd2 = new Bundle();
            bd2.putInt("total", total);
            m.obj = bd2;
            this.handler.sendMessage(m);
            CatalogueParser.running = false;
        }
        else {
            this.activity.hasError = true;
            this.activity.errorMessage = this.activity.getResources().getString(R.string.retrieveFailure);
            final Bundle bd3 = new Bundle();
            bd3.putInt("total", 0);
            final Message failed = Message.obtain();
            failed.obj = bd3;
            this.handler.sendMessage(failed);
            CatalogueParser.running = false;
        }
    }
}
