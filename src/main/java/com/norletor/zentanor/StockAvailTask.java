/*
 * Runs off the UI thread to scrape the stock page at storeLink into the activity's results list.
 * Each entry is a map with "TITLE" and "DESC" keys. The page must hold exactly one
 * sc_graph_product div, which gives the product entry. Each sc_graph_container div then adds one
 * status entry. As in SearchResultTask, every path sends one message whose Bundle "total" is 0 on
 * failure or the size of results on success. Errors also set hasError and errorMessage.
 */
package com.norletor.zentanor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.Div;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.Translate;

public final class StockAvailTask implements Runnable {

	private Handler handler;
	private ZentanorStockAvail activity;
	
	public StockAvailTask(StockAvailHandler handler, ZentanorStockAvail activity)
	{
		this.handler = handler;
		this.activity = activity;
	}
	
	@Override
	public final void run() {		
		
		Parser parser = new Parser();
		NodeList list = new NodeList();
		NodeList productList = new NodeList();
		
		Message result = Message.obtain();
		
		try
		{
			parser.setURL(activity.storeLink);
			parser.setEncoding(parser.getEncoding()); 
			
			NodeIterator itor = parser.elements();
		
			while(itor.hasMoreNodes())
				list.add(itor.nextNode());
		}
		catch(Exception e)
		{
			// A fetch or parse failure yields noNetwork and a total of 0.
			e.printStackTrace();
			activity.hasError = true;
			activity.errorMessage = activity.getResources().getString(R.string.noNetwork);
			
			Bundle data = new Bundle();
			data.putInt("total", 0);
			Message msg = Message.obtain();
			msg.obj = data;		
			handler.sendMessage(msg);
			return;
		}
		
		NodeFilter stockDiv_Filter = new AndFilter(new NodeClassFilter(Div.class), 
				new HasAttributeFilter("class", "sc_graph_product"));
		productList = list.extractAllNodesThatMatch(stockDiv_Filter, true);
		// Zero or several product divs both count as a retrieve failure, handled in the else
		// branch.
		if(productList.size() == 1)
		{
			NodeList searchResult = new NodeList();
			searchResult = productList.elementAt(0).getChildren();
			
			HashMap<String, String> productEntry = new HashMap<String, String>();
			int cnt = 0;			
			
			// Only direct children are examined. The first non-empty child div becomes TITLE and
			// the second becomes DESC, at which point the entry is added. For example, children
			// "", "Chair", "White" give TITLE "Chair" and DESC "White". With fewer than two
			// non-empty divs, no product entry is added.
			for(int i = 0; i < searchResult.size(); i++)
			{
				Node n = searchResult.elementAt(i);
				if(n instanceof Div)
				{
					String txt = ((Div)n).getStringText().trim().replaceAll("\\<.*?>","").replaceAll("\\s{2,}", " ");					
					
					if(txt != null && txt.length() > 0)
					{					
						if(cnt == 0)
						{
							productEntry.put("TITLE", Translate.decode(txt));
							cnt++;
						}
						else if(cnt == 1)
						{
							// Tags were already stripped before decoding. Any "<br/>" that appears
							// only after entity decoding is removed here, and spacing is collapsed
							// again.
							productEntry.put("DESC", Translate.decode(txt).replaceAll("<br/>", "").replaceAll("\\s{2,}", " "));
							activity.results.add(productEntry);
							break;
						}
					}
				}
			}
			
			NodeFilter statusDiv_Filter = new AndFilter(new NodeClassFilter(Div.class), 
					new HasAttributeFilter("class", "sc_graph_container"));
			
			// Status blocks are searched in the whole page, not inside the product div.
			productList = list.extractAllNodesThatMatch(statusDiv_Filter, true);		
			for(int i = 0; i < productList.size(); i++)
			{
				searchResult = productList.elementAt(i).getChildren();
				// The counter restarts for each block, so every block needs its own two non-empty
				// child divs to produce an entry.
				cnt = 0;
				HashMap<String, String> statusEntry = new HashMap<String, String>();
				
				for(int j = 0; j < searchResult.size(); j++)
				{
					Node n = searchResult.elementAt(j);
					if(n instanceof Div)
					{
						// Unlike the product texts, these texts are not stripped of tags. Any
						// inner markup therefore stays in TITLE and DESC.
						String txt = ((Div)n).getStringText().trim().replaceAll("\\s{2,}", " ").trim();										
						if(txt != null && txt.length() > 0)
						{						
							if(cnt == 0)
							{
								statusEntry.put("TITLE", Translate.decode(txt));
								cnt++;
							}
							else if(cnt == 1)
							{
								statusEntry.put("DESC", Translate.decode(txt));
								activity.results.add(statusEntry);
								break;
							}
						}
					}
				}
			}
			
			
			Bundle data = new Bundle();
			// The total counts the product entry plus the status entries. For example, one product
			// and three statuses give 4.
			data.putInt("total", activity.results.size());
			result.obj = data;
			handler.sendMessage(result);
		}
		else
		{
			activity.hasError = true;
			activity.errorMessage = activity.getResources().getString(R.string.retrieveFailure);
			
			Bundle data = new Bundle();
			data.putInt("total", 0);
			Message msg = Message.obtain();
			msg.obj = data;		
			handler.sendMessage(msg);    		
		}
	}
}
