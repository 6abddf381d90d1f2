package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/**
 * One home-page function button from the home config: id, name, link and its type, icon, extra
 * parameter (sgamer) and config version; removable when the user may delete it.
 */
public class FunctionItemInfo implements Serializable {
	private String funid;
	private String funname;
	private String linkurl;
	private String linktype;
	private String imgurl;
	private String sgamer;
	private String compversion;
	private boolean removable;
	/** shown with the "new" mark */
	private boolean isNew;

	public String getFunid() {
		return funid;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}

	public String getFunname() {
		return funname;
	}

	public void setFunname(String funname) {
		this.funname = funname;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSgamer() {
		return sgamer;
	}

	public void setSgamer(String sgamer) {
		this.sgamer = sgamer;
	}

	public String getCompversion() {
		return compversion;
	}

	public void setCompversion(String compversion) {
		this.compversion = compversion;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public boolean isNew() {
		return isNew;
	}

	private static final long serialVersionUID = 1L;
}
