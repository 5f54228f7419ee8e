/*
 * Runs off the UI thread to scrape one search result page at the activity's searchUrl. It writes
 * the results straight into the SearchableActivity fields: brand, items, pageNodes and, on
 * failure, hasError with errorMessage. The whole page is first collected into one node list, and
 * successive htmlparser filters then pick out the brand summary, each product block and the
 * pagination divs. Every path ends with exactly one message to the handler, whose obj is a Bundle
 * with "total": 0 on a fetch error or no products, and otherwise the item count.
 */
package com.norletor.zentanor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.Span;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.Translate;

public final class SearchResultTask implements Runnable {

	private Handler handler;
	private SearchableActivity activity;
	
	public SearchResultTask(ResultHandler handler, SearchableActivity activity)
	{
		this.handler = handler;
		this.activity = activity;
	}
	
	@Override
	public final void run() {		
		
		Parser parser = new Parser();
		NodeList list = new NodeList();
		NodeList productList = new NodeList();
		
		// This message is used only on the success path. The two error paths obtain their own.
		Message result = Message.obtain();
		
		try
		{
			parser.setURL(activity.searchUrl);
			parser.setEncoding(parser.getEncoding()); 
			
			NodeIterator itor = parser.elements();
		
			// Top-level nodes are gathered once, so each filter below searches the same tree
			// without fetching the page again. The searches are recursive because of the true
			// argument.
			while(itor.hasMoreNodes())
				list.add(itor.nextNode());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A fetch or parse failure is reported through the activity's fields plus a total of
			// 0. The message code stays at the default 0, just like on success.
			activity.hasError = true;
			activity.errorMessage = activity.getResources().getString(R.string.noNetwork);
			
			Bundle data = new Bundle();
			data.putInt("total", 0);
			Message msg = Message.obtain();
			msg.obj = data;		
			handler.sendMessage(msg);
			return;
		}
		
		// Retrieve the brand
		NodeFilter topdivbrand_filter = new AndFilter(new NodeClassFilter(Div.class), 
				new HasAttributeFilter("class", "search-result-summary-starter_alt"));
		productList = list.extractAllNodesThatMatch(topdivbrand_filter, true);
		// The brand is taken only when exactly one summary div exists. Zero or several give an
		// empty brand.
		if(productList.size() == 1)
		{
			// For example, "  Red\n\n  chair " trims to "Red\n\n  chair", and collapsing runs of
			// two or more spaces gives "Red chair". Translate.decode then turns HTML entities such
			// as &amp; into characters.
			String brandInfo = productList.elementAt(0).toPlainTextString().trim().replaceAll("\\<.*?>","").replaceAll("\\s{2,}", " ");
			activity.brand = Translate.decode(brandInfo);
		}
		else
		{
			activity.brand = "";
		}
		
		// Check if != 0, if == 0 then no item
		// Retrieve each search result
		NodeFilter topdiv_filter = new AndFilter(new NodeClassFilter(Div.class), 
				new HasAttributeFilter("class", "productPadding"));
		productList = list.extractAllNodesThatMatch(topdiv_filter, true);
		if(productList.size() > 0)
		{	
			NodeList searchResult = new NodeList();
			NodeList nl = new NodeList();
			ProductInfo pi;
			
			// Each productPadding div yields one ProductInfo. Only that div's own subtree is
			// searched for its link, images and spans.
			for(int i = 0; i < productList.size(); i++)
			{
				pi = new ProductInfo();
				searchResult = productList.elementAt(i).getChildren();	

				// find the product link
				NodeFilter link_filter = new NodeClassFilter(LinkTag.class);
				nl = searchResult.extractAllNodesThatMatch(link_filter, true);
				
				// setLink is called once for each anchor that has an href, in document order. The
				// final call therefore comes from the last such anchor.
				for(int j = 0; j < nl.size(); j++)
				{
					LinkTag lt = (LinkTag)nl.elementAt(j);
					String href = lt.getAttribute("href");
					// An anchor without href leaves the link to the others.
					if (href != null)
						pi.setLink(href.trim());
				}

				// find small image link, and price
				NodeFilter smallImage_filter = new NodeClassFilter(ImageTag.class);
				nl = searchResult.extractAllNodesThatMatch(smallImage_filter, true);				

				// Likewise, the image link and alt text are set once for each image, in order.
				for(int j = 0; j < nl.size(); j++)
				{
					ImageTag it = (ImageTag)nl.elementAt(j);
					pi.setImageLink(it.getImageURL().trim());
					pi.setAltText(it.getAttribute("alt"));
				}
				
				
				// find the title, description and price texts
				NodeFilter text_filter = new NodeClassFilter(Span.class);
				nl = searchResult.extractAllNodesThatMatch(text_filter, true);

				String textLine = "";
				for(int j = 0; j < nl.size(); j++)
				{
					// The span's inner HTML is trimmed, stripped of tags by a non-greedy pattern,
					// and collapsed. For example, "<b>Price</b>   9.99" becomes "Price 9.99".
					// Spans that end up empty still add an empty line.
					textLine = ((Span)nl.elementAt(j)).getStringText().trim().replaceAll("\\<.*?>","").replaceAll("\\s{2,}", " ");
					pi.addTextLine(textLine);
				}

				// add the complete product info to list
				activity.items.add(pi);
			}
		}
		else
		{
			// breaks down, no item found
			activity.hasError = true;
			// With no productPadding div at all, the run ends as a no-item error with a total of
			// 0, and pageNodes is left untouched.
			activity.errorMessage = activity.getResources().getString(R.string.noItem);
			
			Bundle data = new Bundle();
			data.putInt("total", 0);
			Message msg = Message.obtain();
			msg.obj = data;		
			handler.sendMessage(msg);
			return;
		}
		
		// Try to retrieve the information of each page
		NodeClassFilter nodeClass = new NodeClassFilter( Div.class );
		HasAttributeFilter attribute = new HasAttributeFilter( "class", "pagination" );
		AndFilter paginationFilter = new AndFilter();
		paginationFilter.setPredicates( new NodeFilter[] { nodeClass, attribute } );
		// pageNodes receives every pagination div and may be empty when the page has none.
		activity.pageNodes = list.extractAllNodesThatMatch( paginationFilter, true );
		
		Bundle data = new Bundle();
		data.putInt("total", activity.items.size());
		result.obj = data;
		handler.sendMessage(result);
	}
}
