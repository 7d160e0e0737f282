/*
 * Turns the update server's XML text into a FotaRootXmlInfo. doParse works from a YunOS_Update
 * root: it reads the FOTA image fields and the IsMobileIp flag, then, when the FOTA Error is
 * anything other than "NoError", passes each child element to parseAppInfo, which adds one
 * SystemAppXmlInfo per UpdateItem, InstallItem or DeleteItem. parse always returns an object; bad
 * input just leaves it partly or wholly empty.
 */
package com.yunos.sdk.hotpatch.update;

import com.yunos.sdk.hotpatch.update.utils.LogHelper;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UpdateXMLParser {
	
	public UpdateXMLParser() {
		
	}

	/**
	 * Any exception while walking the tree, including a NumberFormatException from an
	 * IsForceUpgrade value, is logged here and ends parsing, keeping whatever fields were already
	 * set.
	 */
	private void doParse(FotaRootXmlInfo fotaRootXmlInfo, Element rootElem) {
		try {
			String rootTag = rootElem.getNodeName();
			if ("YunOS_Update".equals(rootTag)) {
				Node fotaNode = getElementByTagName(rootElem, "FOTA_Info");
				if (fotaNode == null) {
					LogHelper.e("UpdateXMLParser doParse fotaRoot is null");
					return;
				}
				// Only the first child node of FOTA_Info is examined; parseFota acts on it only if
				// it is a FOTA_Image element, not a whitespace text node.
				Node fotaElemNode = fotaNode.getFirstChild();
				parseFota(fotaRootXmlInfo, fotaElemNode);

				Node updateInfoNode = getElementByTagName(rootElem, "UPDATE_Info");
				parseUpdateInfo(fotaRootXmlInfo, updateInfoNode);

				// app items are only parsed when there is no FOTA image
				if ("NoError".equals(fotaRootXmlInfo.getError())) {
					return;
				}
				NodeList list = rootElem.getChildNodes();
				for (int index = 0; index < list.getLength(); index++) {
					Node appRootNode = list.item(index);
					if (appRootNode == null
							|| !(appRootNode instanceof Element)) {
						LogHelper.e("UpdateXMLParser doParse app rootElem is null or not element");
						continue;
					}
					parseAppInfo(fotaRootXmlInfo, (Element) appRootNode);
				}
			}
		} catch (Exception e) {
			LogHelper.e("UpdateXMLParser Exception:", e);
		}
	}

	/**
	 * Searches all descendants, not just direct children, and returns the first match in document
	 * order; an empty result gives null from item(0).
	 */
	private Node getElementByTagName(Element element, String tagName) {
		NodeList nodeList = element.getElementsByTagName(tagName);
		if (nodeList != null) {
			return nodeList.item(0);
		} else {
			return null;
		}
	}

	private void parseFota(FotaRootXmlInfo fotaRootXmlInfo, Node fotaChind) {
		if (fotaChind == null || !(fotaChind instanceof Element)) {
			LogHelper.e("UpdateXMLParser parseFota node is null or not Element");
			return;
		}
		Element fotaElement = (Element) fotaChind;
		String typeTag = fotaElement.getNodeName();

		// On "NoError" the error is stored and each direct child element fills the matching field;
		// any other Error text is stored as is and all other fields are left unset.
		if ("FOTA_Image".equals(typeTag)) {
			Node errorNode = getElementByTagName(fotaElement, "Error");
			if (errorNode == null) {
				LogHelper.e("UpdateXMLParser parseFota errorNode is null");
				return;
			}
			String error = errorNode.getTextContent();
			if ("NoError".equals(error)) {
				fotaRootXmlInfo.setError(error);
				Node node = fotaElement.getFirstChild();
				while (node != null) {
					if (node instanceof Element) {
						typeTag = node.getNodeName();
						String nodeTxt = node.getTextContent();
						if ("PhoneType".equals(typeTag)) {
							fotaRootXmlInfo.setPhoneType(nodeTxt);
						} else if ("BaseVersion".equals(typeTag)) {
							fotaRootXmlInfo.setBaseVersion(nodeTxt);
						} else if ("AndroidVersion".equals(typeTag)) {
							fotaRootXmlInfo.setAndroidVersion(nodeTxt);
						} else if ("SystemVersion".equals(typeTag)) {
							fotaRootXmlInfo.setSystemVersion(nodeTxt);
						} else if ("ReleaseType".equals(typeTag)) {
							fotaRootXmlInfo.setReleaseType(nodeTxt);
						} else if ("VersionId".equals(typeTag)) {
							fotaRootXmlInfo.setVersionId(nodeTxt);
						} else if ("RomId".equals(typeTag)) {
							fotaRootXmlInfo.setRomId(nodeTxt);
						} else if ("TimeStamp".equals(typeTag)) {
							fotaRootXmlInfo.setTimeStamp(TypeChange
									.getStrToLong(nodeTxt));
						} else if ("UpdateInfoUrl".equals(typeTag)) {
							fotaRootXmlInfo.setUpdateInfoUrl(nodeTxt);
						} else if ("UpdateInfoText".equals(typeTag)) {
							fotaRootXmlInfo.setUpdateInfoText(nodeTxt);
						} else if ("DownloadUrl".equals(typeTag)) {
							fotaRootXmlInfo.setDownloadUrl(nodeTxt);
						} else if ("Size".equals(typeTag)) {
							fotaRootXmlInfo.setSize(nodeTxt);
						} else if ("SplitNum".equals(typeTag)) {
							fotaRootXmlInfo.setSplitNum(TypeChange
									.getStrToInt(nodeTxt));
						} else if ("DownloadMd5".equals(typeTag)) {
							fotaRootXmlInfo.setDownloadMd5(nodeTxt);
						} else if ("Cdn".equals(typeTag)) {
							fotaRootXmlInfo.setCdn(nodeTxt);
						} else if ("OssDownloadUrl".equals(typeTag)) {
							fotaRootXmlInfo.setOssDownloadUrl(nodeTxt);
						} else if ("IsCommonFota".equals(typeTag)) {
							// Only the exact value 1 sets the flag; for example "2" or unparseable
							// text set it false.
							int isCommonFota = TypeChange.getStrToInt(nodeTxt);
							if (isCommonFota == 1) {
								fotaRootXmlInfo.setIsCommonFota(true);
							} else {
								fotaRootXmlInfo.setIsCommonFota(false);
							}
						} else if ("RomType".equals(typeTag)) {
							fotaRootXmlInfo.setRomType(nodeTxt);
						} else if ("IsForceUpgrade".equals(typeTag)) {
							int upPolicy = Integer.parseInt(nodeTxt);
							fotaRootXmlInfo.setForcedUpgradePolicy(upPolicy);
						}
					}
					node = node.getNextSibling();
				}
			} else {
				fotaRootXmlInfo.setError(error);
			}
		}
	}

	/**
	 * Reads only the first IsMobileIp child and stops there; any text other than "0" counts as
	 * true, so "1" and an empty element both give true.
	 */
	private void parseUpdateInfo(FotaRootXmlInfo fotaRootXmlInfo, Node updateNode) {
		if (updateNode == null || !(updateNode instanceof Element)) {
			LogHelper.e("UpdateXMLParser parseUpdateInfo node error");
			return;
		}
		Element updateElem = (Element) updateNode;
		String typeTag = updateElem.getNodeName();
		if (!"UPDATE_Info".equals(typeTag)) {
			return;
		}
		for (Node node = updateElem.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof Element) {
				typeTag = node.getNodeName();
				if ("IsMobileIp".equals(typeTag)) {
					String nodeTxt = node.getTextContent();
					boolean isMobileIp = !nodeTxt.equals("0");
					LogHelper.v("isMobileIp: org=" + nodeTxt + ", parsed=" + isMobileIp);
					fotaRootXmlInfo.setIsMobileIp(isMobileIp);
					break;
				}
			}
		}
	}

	/**
	 * Builds one item from the node's direct child elements, recording the item tag as its
	 * operation type; unknown tags are ignored, and a repeated tag overwrites the earlier value.
	 */
	private SystemAppXmlInfo getSystemAppXmlInfo(Node updateChind,
			String operationType) {
		if (updateChind == null || !(updateChind instanceof Element)) {
			LogHelper.e("getSystemAppXmlInfo node is null or not Element:");
			return null;
		}
		SystemAppXmlInfo systemAppXmlInfo = new SystemAppXmlInfo();
		systemAppXmlInfo.setOperType(operationType);

		Node node = updateChind.getFirstChild();
		while (node != null) {
			if (node instanceof Element) {
				String typeTag = node.getNodeName();
				String nodeTxt = node.getTextContent();
				LogHelper.v(typeTag + " ===getSystemAppXmlInfo=== " + nodeTxt);

				if ("Id".equals(typeTag)) {
					systemAppXmlInfo.setId(nodeTxt);
				} else if ("Name".equals(typeTag)) {
					systemAppXmlInfo.setName(nodeTxt);
				} else if ("PackageName".equals(typeTag)) {
					systemAppXmlInfo.setPackageName(nodeTxt);
				} else if ("VersionCode".equals(typeTag)) {
					systemAppXmlInfo.setVersionCode(nodeTxt);
				} else if ("Version".equals(typeTag)) {
					systemAppXmlInfo.setVersion(nodeTxt);
				} else if ("Size".equals(typeTag)) {
					systemAppXmlInfo.setSize(nodeTxt);
				} else if ("TimeStamp".equals(typeTag)) {
					systemAppXmlInfo.setTimeStamp(TypeChange
							.getStrToLong(nodeTxt));
				} else if ("AliyunOSVersionDepend".equals(typeTag)) {
					systemAppXmlInfo.setAliyunOSVersionDepend(nodeTxt);
				} else if ("ActionUser".equals(typeTag)) {
					systemAppXmlInfo.setActionUser(nodeTxt);
				} else if ("ActionMethod".equals(typeTag)) {
					systemAppXmlInfo.setActionMethod(nodeTxt);
				} else if ("UpdateInfoUrl".equals(typeTag)) {
					systemAppXmlInfo.setUpdateInfoUrl(nodeTxt);
				} else if ("UpdateInfoText".equals(typeTag)) {
					systemAppXmlInfo.setUpdateInfoText(nodeTxt);
				} else if ("DownloadMd5".equals(typeTag)) {
					systemAppXmlInfo.setDownloadMd5(nodeTxt);
				} else if ("DownloadUrl".equals(typeTag)) {
					systemAppXmlInfo.setDownloadUrl(nodeTxt);
				} else if ("OssDownloadUrl".equals(typeTag)) {
					systemAppXmlInfo.setOssDownloadUrl(nodeTxt);
				} else if ("AllowUninstall".equals(typeTag)) {
					systemAppXmlInfo.setAllowUninstall(TypeChange
							.getStrToInt(nodeTxt));
				} else if ("IsForceUpgrade".equals(typeTag)) {
					int upPolicy = Integer.parseInt(nodeTxt);
					systemAppXmlInfo.setForcedUpgradePolicy(upPolicy);
				}
			}
			node = node.getNextSibling();
		}
		return systemAppXmlInfo;
	}

	/**
	 * Maps the section tag to its item tag, so UPDATE_Info maps to UpdateItem, INSTALL_Info to
	 * InstallItem and DELETE_Info to DeleteItem; any other section falls back to UpdateItem.
	 */
	private void parseAppInfo(FotaRootXmlInfo fotaRootXmlInfo, Element rootElement) {
		String appRootTag = rootElement.getNodeName();
		LogHelper.v("UpdateXMLParser doParse APP Type==" + appRootTag);
		String itemTag = "UpdateItem";
		if ("UPDATE_Info".equals(appRootTag)) {
			itemTag = "UpdateItem";
		} else if ("INSTALL_Info".equals(appRootTag)) {
			itemTag = "InstallItem";
		} else if ("DELETE_Info".equals(appRootTag)) {
			itemTag = "DeleteItem";
		}
		Node errorNode = getElementByTagName(rootElement, "Error");
		if (errorNode == null) {
			LogHelper.e("UpdateXMLParser parseAppInfo errorNode is null");
			return;
		}
		String error = errorNode.getTextContent();
		if ("NoError".equals(error)) {
			// The items are searched for anywhere under the first "list" element found inside the
			// section.
			Element updateListElem = (Element) getElementByTagName(rootElement, "list");
			if(updateListElem == null) {
				LogHelper.e("UpdateXMLParser parseAppInfo xml list is null " + itemTag);
				return;
			}
			NodeList appNodeList = updateListElem.getElementsByTagName(itemTag);
			if (appNodeList != null && appNodeList.getLength() > 0) {
				for (int i = 0; i < appNodeList.getLength(); i++) {
					Node appNode = appNodeList.item(i);
					SystemAppXmlInfo systemAppXmlInfo = getSystemAppXmlInfo(
							appNode, itemTag);
					if (systemAppXmlInfo != null) {
						String actionMethod = systemAppXmlInfo.getActionMethod();
						// A single item whose ActionMethod is "1" marks the whole result as
						// needing a reboot; nothing here clears the flag again.
						if ("1".equals(actionMethod)) {//0--notReboot, 1--reboot;
							fotaRootXmlInfo.setNeedReboot(true);
						}
						fotaRootXmlInfo.addSystemAppXmlInfoList(systemAppXmlInfo);
					}
				}
			}else{
				LogHelper.e("itemList is null:"+itemTag);
			}
		}
	}
	
	/**
	 * The argument is the XML text itself, not a file path. Null or empty text returns a fresh,
	 * empty FotaRootXmlInfo, and parse errors are only logged.
	 */
	public FotaRootXmlInfo parse(String fotaRootXmlPath) {
		FotaRootXmlInfo fotaRootXmlInfo = new FotaRootXmlInfo();
		if (fotaRootXmlPath != null && !"".equals(fotaRootXmlPath)) {
			try {
				StringReader reader = null;
				InputSource source = null;
				reader = new StringReader(fotaRootXmlPath);
				source = new InputSource(reader);
				DocumentBuilderFactory domFac = DocumentBuilderFactory
						.newInstance();
				// keep external entities in the server response from being resolved
				domFac.setExpandEntityReferences(false);
				// Parsers that reject this feature raise ParserConfigurationException; parsing
				// then continues with only entity expansion turned off.
				try {
					domFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					LogHelper.v("disallow-doctype-decl not supported");
				}
				DocumentBuilder builder = domFac.newDocumentBuilder();
				Document doc = builder.parse(source);
				Element rootElem= doc.getDocumentElement();
				doParse(fotaRootXmlInfo, rootElem);
			} catch (ParserConfigurationException e) {
				LogHelper.e("UpdateXMLParser ParserConfigurationException:", e);
			} catch (SAXException e) {
				LogHelper.e("UpdateXMLParser SAXException:", e);
			} catch (IOException e) {
				LogHelper.e("UpdateXMLParser IOException:", e);
			}
		}
		return fotaRootXmlInfo;
	}
	
}
