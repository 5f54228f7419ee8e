/*
 * Downloads and parses the product list page at view.productLink, turning each well-formed product
 * block into a ProductInfo appended to view.products, and stores the page's pagination divs in
 * view.pageNodes. Results and any error are written into the shared view fields first. Only then
 * does it send a message whose Bundle carries the item count under "total", so the handler should
 * read those fields only after that message arrives. A failed download and a page with no product
 * blocks both end in an error message with total 0.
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
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;

/**
 * Task to parse product list page from IKEA website.
 */
public final class ProductParseTask implements Runnable {

	/**
	 * Each run that completes sends one message here, delivered on the thread of the handler's
	 * looper.
	 */
	private Handler resultHandler;

	private ProductSumView view;

	/**
	 * Constructor.
	 * 
	 * @param aResultHandler
	 *            Result handler
	 * @param aView
	 *            Data component
	 */
	public ProductParseTask(ProductSumHandler aResultHandler,
			ProductSumView aView) {
		this.resultHandler = aResultHandler;
		this.view = aView;
	}

	@Override
	public void run() {
		Parser parser = new Parser();

		NodeList thisNodeList = new NodeList();
		NodeList nodeList = new NodeList();

		// Used only on the success path; the two error paths obtain their own messages.
		Message message = Message.obtain();

		try {
			parser.setURL(view.productLink);
			parser.setEncoding(parser.getEncoding());

			// Only top-level nodes are collected here; the recursive extracts below search inside
			// them.
			for (NodeIterator e = parser.elements(); e.hasMoreNodes();) {
				nodeList.add(e.nextNode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error fields are set before the message is sent, so the handler sees them when
			// it runs.
			view.hasError = true;
			view.errorMessage = view.getResources().getString(R.string.noNetwork);
			Bundle data = new Bundle();
			data.putInt("total", 0);
			Message msg = Message.obtain();
			msg.obj = data;
			resultHandler.sendMessage(msg);
			return;
		}

		// HasAttributeFilter compares the whole class value, so a div whose class differs even by
		// the trailing space is not treated as a product.
		String productDivClass = "threeColumn product ";

		NodeFilter productFilter = new AndFilter(new NodeClassFilter(
				Div.class), new HasAttributeFilter("class", productDivClass));

		// The true argument makes the search recurse, so product divs nested at any depth are
		// found.
		thisNodeList = nodeList.extractAllNodesThatMatch(
				productFilter, true);

		if (thisNodeList.size() > 0) {

			NodeList subNodeList = new NodeList();
			NodeList subThisNodeList = new NodeList();
			NodeList subSubThisNodeList = new NodeList();

			for (int i = 0; i < thisNodeList.size(); i += 1) {
				ProductInfo newItem = new ProductInfo();

				if (thisNodeList.elementAt(i) instanceof Div) {
					Div firstDiv = (Div) thisNodeList.elementAt(i);
					subNodeList = firstDiv.getChildren();
					NodeFilter prodNameFilter = new AndFilter(
							new NodeClassFilter(Div.class),
							new HasAttributeFilter("class",
									"productTitle floatLeft"));
					subThisNodeList = subNodeList.extractAllNodesThatMatch(
							prodNameFilter, true);
					// Each part is looked for only after the previous one was found. A block that
					// is missing a part, or has more than one title, description, image div, image
					// or link, is skipped without an error.
					if (subThisNodeList.size() == 1) {
						String linkName = subThisNodeList.elementAt(0).toPlainTextString().trim();

						NodeFilter prodDespFilter = new AndFilter(
								new NodeClassFilter(Div.class),
								new HasAttributeFilter("class", "productDesp"));
						subThisNodeList = subNodeList.extractAllNodesThatMatch(
								prodDespFilter, true);
						if (subThisNodeList.size() == 1) {
							String prodDesp = subThisNodeList.elementAt(0).toPlainTextString().trim();

							NodeFilter prodPriceFilter = new AndFilter(
									new NodeClassFilter(Div.class),
									new HasAttributeFilter("class",
											"price regularPrice"));
							subThisNodeList = subNodeList
									.extractAllNodesThatMatch(prodPriceFilter,
											true);
							if (subThisNodeList.size() > 0) {
								// The price is the text of the first child of the first
								// regular-price div; any further price divs are ignored.
								String price = subThisNodeList.elementAt(0).getFirstChild().toPlainTextString().trim();

								NodeFilter imageDivFilter = new AndFilter(
										new NodeClassFilter(Div.class),
										new HasAttributeFilter("class", "image"));
								subThisNodeList = subNodeList
										.extractAllNodesThatMatch(
												imageDivFilter, true);

								if (subThisNodeList.size() == 1) {
									// The image and the link are searched for only inside the
									// single image div, not elsewhere in the block.
									subSubThisNodeList = subThisNodeList
											.extractAllNodesThatMatch(
													new NodeClassFilter(
															ImageTag.class),
													true);

									if (subSubThisNodeList.size() == 1) {
										for (int j = 0; j < subSubThisNodeList
												.size(); j++) {
											ImageTag imgTag = (ImageTag) subSubThisNodeList
													.elementAt(j);
											newItem.setImageLink(imgTag
													.getImageURL().trim());
											// The image alt goes into setAltText and the link href
											// into setLink. Title, description and price text go
											// through addTextLine in that order.
											newItem.setAltText(imgTag.getAttribute("alt"));
										}

										NodeFilter prodLinkFilter = new NodeClassFilter(LinkTag.class);
										subSubThisNodeList = subThisNodeList
												.extractAllNodesThatMatch(
														prodLinkFilter, true);
										if (subSubThisNodeList.size() == 1) {
											for (int k = 0; k < subSubThisNodeList
													.size(); k++) {
												LinkTag linkTag = (LinkTag) subSubThisNodeList
														.elementAt(k);
												// A link without href leaves the name unset.
												String href = linkTag.getAttribute("href");
												if (href != null)
													newItem.setLink(href.trim());
											}

											newItem.addTextLine(linkName);
											newItem.addTextLine(prodDesp);
											newItem.addTextLine(price);

											// An item is kept only when its image has a non-empty
											// alt text, even if every other part was found.
											if ((newItem.getAltText() != null)
													&& (newItem.getAltText()
															.length() > 0)) {
												view.products.add(newItem);
											}
										}
									}
								}
							}

						}
					}
				}
			}

			// pagination
			NodeFilter pagiNationFilter = new NodeClassFilter(
					Div.class);
			NodeFilter pagiClassFilter = new HasAttributeFilter("class",
					"pagination");
			AndFilter pagiSearchFilter = new AndFilter();
			pagiSearchFilter.setPredicates(new NodeFilter[] { pagiNationFilter,
					pagiClassFilter });
			// Pagination is searched over the whole page, not just the product blocks, and
			// replaces any earlier pageNodes value.
			view.pageNodes = nodeList.extractAllNodesThatMatch(pagiSearchFilter,
					true);

			Bundle data = new Bundle();
			// This counts everything in view.products, including items from before this run,
			// because the list is not cleared here.
			data.putInt("total", view.products.size());

			message.obj = data;
			resultHandler.sendMessage(message);
		} else {
			// Reached when no product block matched; view.products and view.pageNodes are left as
			// they were.
			view.hasError = true;
			view.errorMessage = view.getResources().getString(R.string.noItem);
			Bundle data = new Bundle();
			data.putInt("total", 0);
			Message msg = Message.obtain();
			msg.obj = data;
			resultHandler.sendMessage(msg);
			return;
		}

	}

}
