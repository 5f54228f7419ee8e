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
    
    
    public CatalogueParser(final CatalogueHandler handler, final zentanorMain a) {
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
        NodeList headers = new NodeList();
        NodeList containers = new NodeList();
        NodeList links = new NodeList();
        final Message result = Message.obtain();
        try {
            parser.setURL(this.activity.link);
            parser.setEncoding(parser.getEncoding());
            final NodeIterator iterator = parser.elements();
            while (iterator.hasMoreNodes()) {
                nodes.add(iterator.nextNode());
            }
        }
        catch (Exception e) {
            // Any fetch or parse error is reported as noNetwork, with total 0 and hasError set.
            e.printStackTrace();
            this.activity.hasError = true;
            this.activity.errorMessage = this.activity.getResources().getString(R.string.noNetwork);
            final Bundle data = new Bundle();
            data.putInt("total", 0);
            final Message errorMsg = Message.obtain();
            errorMsg.obj = data;
            this.handler.sendMessage(errorMsg);
            CatalogueParser.running = false;
            return;
        }
        // Each header span is paired by index with the div holding its links
        headers = nodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Span.class), new HasAttributeFilter("class", "header")), true);
        containers = nodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("class", "textContainer")), true);
        // No textContainer div means the page did not match. This is reported as retrieveFailure
        // with total 0.
        if (containers.size() > 0) {
            // A good read clears the error of an earlier failed one, so the stored groups show.
            this.activity.hasError = false;
            int total = 0;
            // Loops over the divs and takes the header span at the same index. Divs past the last
            // span have no header and are left out.
            for (int i = 0; i < containers.size() && i < headers.size(); ++i) {
                final Span header = (Span)headers.elementAt(i);
                final Div div = (Div)containers.elementAt(i);
                final String cssClass = header.getAttribute("class");
                final String name = header.getStringText().trim();
                // Headers with empty text are skipped and not counted in total.
                if (cssClass != null && cssClass.equals("header") && name.length() > 0) {
                    final CatalogueGroup group = new CatalogueGroup(name);
                    final NodeList divChildren = div.getChildren();
                    links = divChildren.extractAllNodesThatMatch(new NodeClassFilter(LinkTag.class), true);
                    for (int j = 0; j < links.size(); ++j) {
                        final LinkTag link = (LinkTag)links.elementAt(j);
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
            final Bundle data = new Bundle();
            data.putInt("total", total);
            result.obj = data;
            this.handler.sendMessage(result);
            CatalogueParser.running = false;
        }
        else {
            this.activity.hasError = true;
            this.activity.errorMessage = this.activity.getResources().getString(R.string.retrieveFailure);
            final Bundle data = new Bundle();
            data.putInt("total", 0);
            final Message failed = Message.obtain();
            failed.obj = data;
            this.handler.sendMessage(failed);
            CatalogueParser.running = false;
        }
    }
}
