/*
 * A Runnable that downloads a product page, scrapes it into fields of the shared
 * ProductDetailView, and then reports to the handler with a Message whose obj is a Bundle holding
 * "total". It collects the page's top-level nodes, then in order pulls large image URLs from an
 * embedded JSON line, stock per store, store options, dropdown specifications, and the name, type
 * and price divs inside leftNavBottom. It then fetches a second packaging page derived from the
 * product URL and adds a fixed list of description sections through addInfoSection. Each return
 * path sends exactly one message: error paths set view.hasError and an error text and send total
 * 0, and the success path sends the size of view.details.
 */
package com.norletor.zentanor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.LabelTag;
import org.htmlparser.tags.OptionTag;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.Translate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductParser implements Runnable {
	private Handler handler=null;
	private ProductDetailView view=null;
	public ProductParser(ProductDetailHandler handler, ProductDetailView view) {
		this.handler=handler;
		this.view=view;
	}
	
	//处理产品大图
	private void parseProductJson(String json) throws JSONException {
		// Expects product.items[], each with images.large[] strings; every trimmed string goes to
		// view.images in item order. A missing key throws JSONException part way, and URLs added
		// before that point stay in the list.
		JSONObject jProduct=new JSONObject(json);
		JSONArray jItems=jProduct.getJSONObject("product").getJSONArray("items");
		for (int i=0;i<jItems.length();i++) {
			JSONObject iItem=(JSONObject)jItems.get(i);
			JSONArray iLargeImages=iItem.getJSONObject("images").getJSONArray("large");
			for (int j=0;j<iLargeImages.length();j++) {
				String imageUrl=iLargeImages.getString(j).trim();
				view.images.add(imageUrl);
			}
		}
	}

	//查找指定id的标题div和内容div，并将其文字加入描述信息
	private void addInfoSection(NodeList nodes, String title, String body) {
		// Adds a section only when the title div is unique: its decoded inner text becomes the
		// name, and lines come from the body div, which must also be unique. Each child of the
		// body yields one line. If the body has no child list, its whole text becomes a single
		// line. Whitespace runs collapse, so "Easy   to\n\n clean" becomes "Easy to clean".
		NodeFilter filter=null;
		NodeList tempNodes=new NodeList();
		InfoSection section=null;
		Div div=null;
		String temp=null;
		filter=new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", title));
		tempNodes.removeAll();
		tempNodes=nodes.extractAllNodesThatMatch(filter, true);
		if (tempNodes.size()==1) {
			section=new InfoSection();
			div=(Div)tempNodes.elementAt(0);
			temp=div.getStringText().trim();
			section.setName(Translate.decode(temp));
			tempNodes.removeAll();
			filter=new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", body));
			tempNodes=nodes.extractAllNodesThatMatch(filter, true);
			if (tempNodes.size()==1) {
				NodeList children=tempNodes.elementAt(0).getChildren();
				if (children!=null&&children.size()>0) {
					for (int i=0;i<children.size();i++) {
						temp=children.elementAt(i).toPlainTextString().trim().replaceAll("\\<br />", "/n").replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						if (temp!=null&temp.length()>0)
							section.addLine(Translate.decode(temp));
					}
				}
				else if (children==null) {
					temp=tempNodes.elementAt(0).toPlainTextString().trim().replaceAll("\\<br/>", "/n").replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
					if (temp!=null&temp.length()>0) {
						section.addLine(Translate.decode(temp));
					}
				}
				else {
					temp=children.elementAt(0).toPlainTextString().trim().replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
					if (temp!=null&temp.length()>0) {
						section.addLine(Translate.decode(temp));
					}
				}
			}
		}
		// section stays null when the title id does not match exactly one div, and a section with
		// no lines is dropped, so empty headings never reach descriptionRows.
		if (section!=null&&section.getLines().size()>0)
			view.descriptionRows.add(section);
	}
	
	//检验查找当前节点到的内容数为1
	private boolean checkSingleResult(int size) {
		// Returns true only for exactly one match. Otherwise it sets the InterlError message and
		// already sends total 0, so a caller must stop on false or a second message would follow.
		// For example, two matching divs give false.
		boolean result=false;
		if (size!=1) {
			view.hasError=true;
			view.errorMessage=view.getResources().getString(R.string.InterlError);
			Bundle bundle=new Bundle();
			bundle.putInt("total", 0);
			Message msg=Message.obtain();
			msg.obj=bundle;
			handler.sendMessage(msg);
		}
		else {
			result=true;
		}
		return result;
	}
	
	//解析
	@Override
	public void run() {
		NodeList mainElements=new NodeList();
		NodeList tempNodes=new NodeList();
		NodeList desNodes=null;
		Parser parser=new Parser();
		Message msg=Message.obtain();
		//Parse the HTML page using HTML Parser API
		try {
			//从主要类里面遗传的产品页面地址等信息
			parser.setURL(view.productUrl);
			parser.setEncoding(parser.getEncoding());
			//transform random object into tag with type objects
			for (NodeIterator e=parser.elements();e.hasMoreNodes();)
				mainElements.add(e.nextNode());
		}
		catch (Exception e) {
			// Any failure while fetching or parsing the page ends the run here with the noNetwork
			// text, before any view field is filled.
			e.printStackTrace();
			view.hasError=true;
			view.errorMessage=view.getResources().getString(R.string.noNetwork);
			Bundle bundle=new Bundle();
			bundle.putInt("total", 0);
			msg=Message.obtain();
			msg.obj=bundle;
			handler.sendMessage(msg);
			return;
		}
		
		int i=0;
		
		//此处为解析大图
		for (i=0;i<mainElements.size();i++) {
			// The plain text of each top-level node, including script contents, is read line by
			// line for the marker. For the line "var jProductData = {...}", dropping the prefix
			// leaves "{...}" as the JSON.
			String script=mainElements.elementAt(i).toPlainTextString().trim();
			BufferedReader reader=new BufferedReader(new StringReader(script));
			String line=null;
			try {
				while ((line=reader.readLine())!=null) {
					if (line.length()>0&&line.contains("var jProductData")) {
						String json=line.trim().replace("var jProductData = ", "");
						try {
							parseProductJson(json);
						}
						catch (Exception e) {
							// A malformed JSON line is swallowed, so the large image list may be
							// partial or empty while parsing goes on.
							e.printStackTrace();
						}
						// break leaves only this node's lines; the outer loop still scans the
						// other nodes, and each further line with the marker adds more images.
						break;
					}
				}
			}
			catch (IOException e) {
				// A StringReader does not do I/O, so in practice this path is reached only if
				// readLine throws anyway; it still reports an error and ends the run.
				e.printStackTrace();
				view.hasError=true;
				view.errorMessage="Internal Software Error. Contact the developer.";
				Bundle bundle=new Bundle();
				bundle.putInt("total", 0);
				msg=Message.obtain();
				msg.obj=bundle;
				handler.sendMessage(msg);
				return;
			}
		}
		
		//此处只有一个input
		tempNodes=mainElements.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(InputTag.class), new HasAttributeFilter("name", "localStores")), true);
			if (tempNodes.size()==1) {
				//input的value就是那个库存
				String input=Translate.decode(((InputTag)tempNodes.elementAt(0)).getAttribute("value").trim());
				// The value holds ':'-separated "store|count" pairs; for example "012|3:045|0"
				// puts 012→3 and 045→0. Pairs that do not split into exactly two parts are
				// skipped, and the bar is escaped because split takes a regex.
				String[] stores=input.split(":");
				for (i=0;i<stores.length;i++) {
					String[] item=stores[i].split("\\|");
					if (item.length==2)
						view.stockMap.put(item[0], item[1]);
				}
			}
		
		//此处是购买选项
		//选择店铺
		tempNodes=mainElements.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(SelectTag.class), new HasAttributeFilter("id", "ikeaStoreNumber1")), true);
		// storeOptionValues and stockOptions grow together, so the same index gives an option's value and its
		// label.
		if (tempNodes.size()==1) {
			// Only OptionTag children count; whitespace text nodes and other children between
			// options are skipped.
			tempNodes=((SelectTag)tempNodes.elementAt(0)).getChildren();
			for (i=0;i<tempNodes.size();i++) {
				if (tempNodes.elementAt(i) instanceof OptionTag) {
					OptionTag option=(OptionTag)tempNodes.elementAt(i);
					view.storeOptionValues.add(Translate.decode(option.getValue().trim()));
					view.stockOptions.add(Translate.decode(option.getStringText().trim()));
				}
			}
		}
		
		//下拉选项
		NodeFilter filter=new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("class", "prodDropdown displaynone"));
		// Each matching div becomes one DropdownGroup only if a recursive search of its children
		// finds exactly one label and exactly one select. A label without a single select drops
		// the group.
		tempNodes=mainElements.extractAllNodesThatMatch(filter, true);

		for (i=0; i<tempNodes.size(); i++) {
			DropdownGroup dropdown=null;
			desNodes=tempNodes.elementAt(i).getChildren();
			desNodes=desNodes.extractAllNodesThatMatch(new NodeClassFilter(LabelTag.class), true);
			//label和select是div的同级结构，需要再次匹配
			if (desNodes.size()==1) {
				String label=((LabelTag)desNodes.elementAt(0)).getStringText().trim();
				dropdown=new DropdownGroup();
				dropdown.setTitle(Translate.decode(label));
				desNodes=tempNodes.elementAt(i).getChildren();
				desNodes=desNodes.extractAllNodesThatMatch(new NodeClassFilter(SelectTag.class), true);
				if (desNodes.size()==1) {
					desNodes=((SelectTag)desNodes.elementAt(0)).getChildren();
					for (int k=0;k<desNodes.size();k++) {
						if (desNodes.elementAt(k) instanceof OptionTag) {
							OptionTag node=(OptionTag)desNodes.elementAt(k);
							// Text and value are added together for each option, so the nth label
							// and the nth value belong to the same option.
							dropdown.addOptionText(Translate.decode(node.getStringText().trim()));
							dropdown.addOptionValue(Translate.decode(node.getValue().trim()));
						}
					}
					view.specifications.add(dropdown);
				}
			}
		}
			
		//此处为产品描述信息
		tempNodes=mainElements.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", "leftNavBottom")), true);
			// Everything after this point needs a unique leftNavBottom div; if it is missing or
			// repeated, the run ends with an error instead of partial details.
			if (!checkSingleResult(tempNodes.size()))
				return;
			
			//产品小图
			desNodes=tempNodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(ImageTag.class), new HasAttributeFilter("id", "img_prodInfo_lnk")), true);
				if (desNodes.size()==1) {
					ImageTag img=(ImageTag)desNodes.elementAt(0);
					// Replacing "_S2" with "_S3" turns a path such as "chair_S2.jpg" into
					// "chair_S3.jpg"; every occurrence is replaced, and a URL without "_S2" is
					// kept as it is.
					String imageUrl=img.getImageURL().trim();
					//用大图将就一下吧
					view.imageUrl=imageUrl.replace("_S2", "_S3");
				}
			desNodes.removeAll();
			
			//产品信息
			desNodes=tempNodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", "productNameProdInfo")), true);
				// The name, type and price divs must each be unique or the run stops. Each
				// non-empty one is appended to view.details in that order, so with all three
				// present the final total is 3.
				if (!checkSingleResult(desNodes.size()))
					return;
				String name=desNodes.elementAt(0).toPlainTextString().trim();
				if (name.length()>0) {
					//去除标签，吞掉大段空白
					String temp=name.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
					view.details.add(Translate.decode(temp));
				}
				desNodes.removeAll();
				desNodes=tempNodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", "productTypeProdInfo")), true);
				if (!checkSingleResult(desNodes.size()))
					return;
				name=desNodes.elementAt(0).toPlainTextString().trim();
				if (name.length()>0) {
					String temp=name.replaceAll("\\<.*?>", "");
					temp=temp.replaceAll("\\s{2,}", " ");
					view.details.add(Translate.decode(temp));
				}
				desNodes.removeAll();
				desNodes=tempNodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", "priceProdInfo")), true);
				if (!checkSingleResult(desNodes.size()))
					return;
				name=desNodes.elementAt(0).toPlainTextString().trim();
				if (name.length()>0) {
					String temp=name.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
					view.details.add(Translate.decode(temp));
				}
				desNodes.removeAll();
				
			//产品规格
			InfoSection section=new InfoSection();
			// Everything up to the closing brace before descriptionRows.add, including the second
			// page fetch, runs only when package_header is unique.
			desNodes=tempNodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", "package_header")), true);
				if (desNodes.size()==1) {
					String temp=desNodes.elementAt(0).toPlainTextString().trim().replaceAll("\\<.*?>", "");
					// Here \s+ also folds single newlines, unlike the other fields, so the heading
					// becomes one line.
					temp=temp.replaceAll("\\s+", " ");
					section.setName(Translate.decode(temp));
				desNodes.removeAll();
				desNodes=tempNodes.extractAllNodesThatMatch(new AndFilter(new NodeClassFilter(Div.class), new HasAttributeFilter("id", "package_text")), true);
				if (desNodes.size()==1) {
					// Tags become spaces rather than being removed, so text on either side of a
					// tag does not run together; the collapse below then trims double spaces.
					temp=desNodes.elementAt(0).toPlainTextString().trim().replaceAll("\\<.*?>", " ");
					temp=temp.replaceAll("\\s{2,}", " ");
					section.addLine(Translate.decode(temp));
				}
				
			//解析包装尺寸页面
			NodeList documentNodes=new NodeList();
			NodeList tempdownNodes=new NodeList();
			try {
				// The second page URL swaps every "products" in the product URL for
				// "packagepopup", for example ".../products/123/" becomes ".../packagepopup/123/".
				// The same parser object is reused.
				parser.setURL(view.productUrl.replace("products", "packagepopup"));
				parser.setEncoding(parser.getEncoding());
				//transform random object into tag with type objects
				for (NodeIterator e=parser.elements();e.hasMoreNodes();)
					documentNodes.add(e.nextNode());
			}
			catch (Exception e) {
				// A failure here still ends the run with noNetwork, even though the details from
				// the first page are already in the view; the package section is not added.
				e.printStackTrace();
				view.hasError=true;
				view.errorMessage=view.getResources().getString(R.string.noNetwork);
				Bundle bundle=new Bundle();
				bundle.putInt("total", 0);
				msg=Message.obtain();
				msg.obj=bundle;
				handler.sendMessage(msg);
				return;
			}
				
				tempdownNodes=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colArticle liteBoxSubheadlines"), true);
				// Each column heading stays "" unless exactly one div has that class, and the line
				// prefixes below then start with ": ".
				String articleName="";
				if (tempdownNodes.size()==1) {
					articleName=((Div)tempdownNodes.elementAt(0)).getStringText().trim();
					if (articleName!=null&&articleName.length()>0)
						articleName=articleName.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
				}
				
				tempdownNodes=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colInstruction liteBoxSubheadlines colPack"), true);
				String packName="";
				if (tempdownNodes.size()==1) {
					packName=((Div)tempdownNodes.elementAt(0)).getStringText().trim();
					if (packName!=null&&packName.length()>0)
						packName=packName.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
				}
				
				tempdownNodes=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colInstruction liteBoxSubheadlines colWidth"), true);
				String widthName="";
				if (tempdownNodes.size()==1) {
					widthName=((Div)tempdownNodes.elementAt(0)).getStringText().trim();
					if (widthName!=null&&widthName.length()>0)
						widthName=widthName.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
				}
				
				tempdownNodes=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colInstruction liteBoxSubheadlines colHeight"), true);
				String heightName="";
				if (tempdownNodes.size()==1) {
					heightName=((Div)tempdownNodes.elementAt(0)).getStringText().trim();
					if (heightName!=null&&heightName.length()>0)
						heightName=heightName.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
				}
				
				tempdownNodes=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colInstruction liteBoxSubheadlines colLength"), true);
				String lengthName="";
				if (tempdownNodes.size()==1) {
					lengthName=((Div)tempdownNodes.elementAt(0)).getStringText().trim();
					if (lengthName!=null&&lengthName.length()>0)
						lengthName=lengthName.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
				}

				tempdownNodes=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colInstruction liteBoxSubheadlines colWeight"), true);
				String weightName="";
				if (tempdownNodes.size()==1) {
					weightName=((Div)tempdownNodes.elementAt(0)).getStringText().trim();
					if (weightName!=null&&weightName.length()>0)
						weightName=weightName.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
				}
				
			NodeList colArticles=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colArticle"), true);
			NodeList colPacks=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colPack"), true);
			NodeList colWidths=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colWidth"), true);
			NodeList colHeights=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colHeight"), true);
			NodeList colLengths=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colLength"), true);
			NodeList colWeights=documentNodes.extractAllNodesThatMatch(new HasAttributeFilter("class", "colWeight"), true);
			
			// Rows are read only when all six column lists are the same length, so index i reads
			// the same row in every column. A mismatch adds no dimension lines at all, but the
			// section is still added.
			if (colArticles.size()==colPacks.size()&&colArticles.size()==colWidths.size()
					&&colArticles.size()==colHeights.size()&&colArticles.size()==colLengths.size()
					&&colArticles.size()==colWeights.size()) {
				for (i=0;i<colArticles.size();i++) {
					// Each non-empty cell becomes "heading: value"; for example, heading "Width"
					// and cell "40 cm" give "Width: 40 cm".
					String temp1=((Div)colArticles.elementAt(i)).getStringText().trim();
					if (temp1!=null&temp1.length()>0) {
						temp1=temp1.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						// The "&nbsp;" check runs before decoding, which would otherwise turn it
						// into a non-breaking space. Cells holding only that are skipped.
						if (!temp1.equals("&nbsp;"))
							section.addLine(articleName+": "+Translate.decode(temp1));
					}
					
					String temp2=((Div)colPacks.elementAt(i)).getStringText().trim();
					if (temp2!=null&temp2.length()>0) {
						temp2=temp2.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						if (!temp2.equals("&nbsp;"))
							section.addLine(packName+": "+Translate.decode(temp2));
					}
					
					String temp3=((Div)colWidths.elementAt(i)).getStringText().trim();
					if (temp3!=null&temp3.length()>0) {
						temp3=temp3.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						if (!temp3.equals("&nbsp;"))
							section.addLine(widthName+": "+Translate.decode(temp3));
					}
					
					String temp4=((Div)colHeights.elementAt(i)).getStringText().trim();
					if (temp4!=null&temp4.length()>0) {
						temp4=temp4.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						if (!temp4.equals("&nbsp;"))
							section.addLine(heightName+": "+Translate.decode(temp4));
					}
					
					String temp5=((Div)colLengths.elementAt(i)).getStringText().trim();
					if (temp5!=null&temp5.length()>0) {
						temp5=temp5.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						if (!temp5.equals("&nbsp;"))
							section.addLine(lengthName+": "+Translate.decode(temp5));
					}
					
					String temp6=((Div)colWeights.elementAt(i)).getStringText().trim();
					if (temp6!=null&temp6.length()>0) {
						temp6=temp6.replaceAll("\\<.*?>", "").replaceAll("\\s{2,}", " ");
						if (!temp6.equals("&nbsp;"))
							section.addLine(weightName+": "+Translate.decode(temp6));
					}
				}
			}
				}
			//产品尺寸结束
			view.descriptionRows.add(section);
			
			//功能
			addInfoSection(tempNodes, "keyFeatures", "custBenefit");
			//设计说明
			addInfoSection(tempNodes, "designDiv", "designer");
			//组装尺寸
			addInfoSection(tempNodes, "assembledSize", "measure");
			//环保
			addInfoSection(tempNodes, "environmentDiv", "environment");
			//Good to know?
			addInfoSection(tempNodes, "goodtoknowheader", "goodToKnow");
			addInfoSection(tempNodes, "goodtoknowheader1", "careInst");
			//材料
			addInfoSection(tempNodes, "measurementHead", "custMaterials");

		//回传解析到的条目数
		Bundle bundle=new Bundle();
		// A successful run can also report 0 when all three detail texts are empty, so the
		// receiver has to check view.hasError to tell the two cases apart; only the error paths
		// set it.
		bundle.putInt("total", view.details.size());
		msg=Message.obtain();
        msg.obj=bundle;
		handler.sendMessage(msg);
	}
}
