/*
 * Carries a large set of named strings, string tables, named sub-tables, link functions, a menu
 * helper and a list of web buttons. It converts that data to and from Android containers in two
 * ways. The Parcel constructor and writeToParcel form one pair, and they must read and write the
 * same fields in the same order. toBundle and readFromBundle form a keyed pair, where order does
 * not matter but every key name must match. Setters fill fields one by one, putLinkFunc,
 * putSubList and parseButtons build the collections, and lookups such as getListByName and
 * getSubList pick a table by name.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import util.BundleHelper;
import util.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements both Serializable and Parcelable; Java serialization covers every non-static,
 * non-transient field, while the Parcel and Bundle forms below carry only the fields they list
 * explicitly.
 */
public class AccountsObject implements Serializable, Parcelable {
    /**
     * Fixed value, so an instance written by Java serialization is only readable by a class with a
     * compatible field layout under this same identifier.
     */
    private static final long serialVersionUID = 7313758132825851458L;
    /**
     * Android looks up this static field to rebuild instances from a Parcel; createFromParcel
     * delegates to the Parcel constructor, which must mirror writeToParcel exactly.
     */
    public static final Parcelable.Creator<AccountsObject> CREATOR = new Parcelable.Creator<AccountsObject>() {
        public AccountsObject createFromParcel(Parcel source) {
            return new AccountsObject(source);
        }

        // Lets the framework allocate a typed array when it unparcels an array of these objects.
        public AccountsObject[] newArray(int size) {
            return new AccountsObject[size];
        }
    };
    
    /**
     * Key to value map, null until the first putLinkFunc call or a restore; entries added through
     * putLinkFunc never hold a null value.
     */
    private Hashtable<String, String> Link_Func = null;
    
    private boolean isList;
    
    private boolean isHtml;
    
    private  boolean isPtn;
    
    private boolean isMenu;
    
    private boolean isStkList;
    
    /**
     * Starts as an empty helper; setMenu rebuilds it from the menu table, and both restore paths
     * replace it with the stored instance, so after readFromBundle it is null if the key was
     * absent.
     */
    private AccountMenuHelper mAccountMenuHelper = new AccountMenuHelper();
    
    /**
     * Each String[][] table below is null until set or restored; setters keep the caller's array
     * and getters hand back that same array, so later changes to it show through in both
     * directions.
     */
    private String[][] LIST;
    
    private String[][] NLIST;
    
    private String[][] NFOLIST;
    
    private String[][] TLIST;
    
    private String[][] FOLIST;
    
    private String[][] GLIST;
    
    private String[][] ELIST;
    
    private String[][] NGLIST;
    
    private String[][] NELIST;

    /**
     * Named tables, created lazily by putSubList and read through getSubList, getSubListElements
     * and hasSubList.
     */
    private Hashtable<String, String[][]> SUBLIST;
    
    private String[][] STKLIST;
    
    private String[][] BTN;
    
    private String[][] MENU;
    
    private String[][] FUND;
    
    private String[][] HKSTK;
    
    private String[][] TGLIST;
    
    private String[][] ILIST;
    
    private String[][] TILIST;
    
    private String[][] TFOLIST;
    
    private String[][] TELIST;
    
    private String CAP;
    
    private String CSS;
    
    private String CODE;
    
    private String HTML;
    
    private String AGREESIGN;
    
    private String MSG;
    
    private String MSGACT;
    
    private String HOLDFLAG;
    
    private String PTN;
    
    private String DATA;
    
    private String NEWPAGE;
    
    private String RELOAD;
    
    /**
     * Kept as text, not a number; readFromBundle replaces this default with null when the bundle
     * has no entry for it.
     */
    private String RELOADSEC = "2500";
    
    private String ACCInfo;
    
    private String TCOMMAND;
    
    private String[] DLG;
    
    private String DLGMODE;

    private String STKLST;
    
    private String VART;
    
    private String VARB;
    
    private String ARELOAD;
    
    private String ARELOADURL;
    
    private String ARELOADSCRIPT;
    
    private String URL;
    
    private String URLMODE;
    
    /**
     * Defaults to an empty string, but readFromBundle sets it to null when the key is missing.
     */
    private String IBT = "";

    /**
     * Defaults to 99; Bundle.getInt returns 0 for a missing key, so readFromBundle can change it
     * to 0.
     */
    private int SHOWTYPE = 99;

    /**
     * Created as an ArrayList; toBundle casts it to ArrayList, so any replacement list must also
     * be one. addWebButton and parseButtons call into it directly and need it non-null, while
     * getWebButtons covers the null case.
     */
    private List<WebButton> mWebButtonGroup = new ArrayList<WebButton>();
    
    /**
     * Public and assigned from outside; neither the parcel nor the bundle form carries it.
     */
    public String PWCENTER;
    
    /**
     * Defaults to 100 and changes only through setMsgActSecs or a restore; readFromBundle yields 0
     * if the key is missing.
     */
    private int MSGACTSECS = 100;

    /**
     * setVart and setVarb keep these flags in step with whether VART and VARB are non-empty. Both
     * flags are public, and both container forms carry them explicitly, so the receiver does not
     * recompute them.
     */
    public boolean showVarOnTop = false;
    
    public boolean showVarOnBottom = false;
     
    /**
     * Leaves every table and string null apart from the defaults set in the field initialisers.
     */
    public AccountsObject() {
        
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no keys, so
     * adding, removing or reordering a read here without the matching write there shifts every
     * later value.
     */
    public AccountsObject(Parcel in) {
        this();
        mAccountMenuHelper = in.readParcelable(AccountMenuHelper.class.getClassLoader());
        Link_Func = ParcelHelper.readStringHashtable(in, String.class, String.class);
        mWebButtonGroup = in.createTypedArrayList(WebButton.CREATOR);
        LIST = ParcelHelper.readStringTable(in);
        NLIST = ParcelHelper.readStringTable(in);
        NFOLIST = ParcelHelper.readStringTable(in);
        NGLIST = ParcelHelper.readStringTable(in);
        NELIST = ParcelHelper.readStringTable(in);
        TLIST = ParcelHelper.readStringTable(in);
        FOLIST = ParcelHelper.readStringTable(in);
        GLIST = ParcelHelper.readStringTable(in);
        ELIST = ParcelHelper.readStringTable(in);
        // SUBLIST sits between ELIST and STKLIST in both methods; keep it there when editing
        // either side.
        SUBLIST = ParcelHelper.readTableHashtable(in, String.class, String.class);
        STKLIST = ParcelHelper.readStringTable(in);
        BTN = ParcelHelper.readStringTable(in);
        MENU = ParcelHelper.readStringTable(in);
        FUND = ParcelHelper.readStringTable(in);
        HKSTK = ParcelHelper.readStringTable(in);
        TGLIST = ParcelHelper.readStringTable(in);
        ILIST = ParcelHelper.readStringTable(in);
        TILIST = ParcelHelper.readStringTable(in);
        TFOLIST = ParcelHelper.readStringTable(in);
        TELIST = ParcelHelper.readStringTable(in);
        
        // parcel string
        CAP = in.readString();
        CSS = in.readString();
        CODE = in.readString();
        HTML = in.readString();
        AGREESIGN = in.readString();
        MSG = in.readString();
        MSGACT = in.readString();
        PTN = in.readString();
        DATA = in.readString();
        NEWPAGE = in.readString();
        RELOAD = in.readString();
        ACCInfo = in.readString();
        TCOMMAND = in.readString();
        // Pairs with writeStringArray, which also preserves a null array as null.
        DLG = in.createStringArray();
        // This int is read mid-sequence between strings, as it is written; reading it as a string
        // would misalign everything after it.
        SHOWTYPE = in.readInt();
        STKLST = in.readString();
        VART = in.readString();
        VARB = in.readString();
        ARELOAD = in.readString();
        ARELOADURL = in.readString();
        ARELOADSCRIPT = in.readString();
        URL = in.readString();
        URLMODE = in.readString();
        IBT = in.readString();
        RELOADSEC = in.readString();
        MSGACTSECS = in.readInt();
        DLGMODE = in.readString();
        // Read with readValue because writeToParcel stores these as boxed Booleans with
        // writeValue; the cast unboxes them.
        showVarOnTop = (boolean)in.readValue(Boolean.class.getClassLoader());
        showVarOnBottom = (boolean)in.readValue(Boolean.class.getClassLoader());
    }

    
    public void setIsList(boolean isList) {
        this.isList = isList;
    }
    
    public void setIsHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public void setIsPtn(boolean isPtn) {
        this.isPtn = isPtn;
    }
    
    public void setIsMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }
    
    public void setIsStkList(boolean isStkList) {
        this.isStkList = isStkList;
    }
    
    /**
     * Get CAP
     */
    public String getCap() {
        // Null is mapped to an empty string so callers can use the caption without a check; getCss
        // and getHtml do the same, while other getters such as getMsg and getCode return null as
        // is.
        if (this.CAP == null)
            return "";
        
        return this.CAP;
    }
    
    public String getMsg() {
        return this.MSG;
    }
    
    /**
     * read from bundle
     */
    public void readFromBundle(Bundle bundle) {
        // Overwrites every field it reads rather than merging. For the strings and string array
        // read directly from the bundle, a missing key yields null. SHOWTYPE and MSGACTSECS become
        // 0 and the two show flags become false, so field defaults such as RELOADSEC "2500" and
        // MSGACTSECS 100 are not kept. Key names must match those in toBundle.
        Link_Func = BundleHelper.getStringHashtable(bundle, "Link_Func");
        LIST = BundleHelper.getStringTable(bundle, "LIST");
        NLIST = BundleHelper.getStringTable(bundle, "NLIST");
        NFOLIST = BundleHelper.getStringTable(bundle, "NFOLIST");
        TLIST = BundleHelper.getStringTable(bundle, "TLIST");
        FOLIST = BundleHelper.getStringTable(bundle, "FOLIST");
        GLIST = BundleHelper.getStringTable(bundle, "GLIST");
        ELIST = BundleHelper.getStringTable(bundle, "ELIST");
        SUBLIST = BundleHelper.getTableHashtable(bundle, "SUBLIST");
        STKLIST = BundleHelper.getStringTable(bundle, "STKLIST");
        BTN = BundleHelper.getStringTable(bundle, "BTN");
        MENU = BundleHelper.getStringTable(bundle, "MENU");
        FUND = BundleHelper.getStringTable(bundle, "FUND");
        HKSTK = BundleHelper.getStringTable(bundle, "HKSTK");
        TGLIST = BundleHelper.getStringTable(bundle, "TGLIST");
       
        CAP = bundle.getString("CAP");
        CSS = bundle.getString("CSS");
        CODE = bundle.getString("CODE");
        HTML = bundle.getString("HTML");
        AGREESIGN = bundle.getString("AGREESIGN");
        MSG = bundle.getString("MSG");
        MSGACT = bundle.getString("MSGACT");
        PTN = bundle.getString("PTN");
        DATA = bundle.getString("DATA");
        NEWPAGE = bundle.getString("NEWPAGE");
        RELOAD = bundle.getString("RELOAD");
        ACCInfo = bundle.getString("ACCInfo");
        TCOMMAND = bundle.getString("TCOMMAND");
        DLG = bundle.getStringArray("DLG");
        SHOWTYPE = bundle.getInt("SHOWTYPE");
        STKLST = bundle.getString("STKLST");
        VART = bundle.getString("VART");
        VARB = bundle.getString("VARB");
        ARELOAD = bundle.getString("ARELOAD");
        ARELOADURL = bundle.getString("ARELOADURL");
        ARELOADSCRIPT = bundle.getString("ARELOADSCRIPT");
        URL = bundle.getString("URL");
        URLMODE = bundle.getString("URLMODE");
        IBT = bundle.getString("IBT");
        // Replaces the helper with the stored one instead of rebuilding it from MENU; null if the
        // key is absent.
        mAccountMenuHelper = bundle.getParcelable("mAccountMenuHelper");
        // Returns null when the key is absent, which leaves the button list null.
        mWebButtonGroup = bundle.getParcelableArrayList("mWebButtonGroup");
        ILIST = BundleHelper.getStringTable(bundle, "ILIST");
        TILIST = BundleHelper.getStringTable(bundle, "TILIST");
        TFOLIST = BundleHelper.getStringTable(bundle, "TFOLIST");
        TELIST = BundleHelper.getStringTable(bundle, "TELIST");
        NGLIST = BundleHelper.getStringTable(bundle, "NGLIST");
        NELIST = BundleHelper.getStringTable(bundle, "NELIST");
        RELOADSEC = bundle.getString("RELOADSEC");
        MSGACTSECS = bundle.getInt("MSGACTSECS");
        DLGMODE = bundle.getString("DLGMODE");
        // The explicit false default matches what a missing boolean key would give anyway.
        showVarOnTop = bundle.getBoolean("showVarOnTop",false);
        showVarOnBottom = bundle.getBoolean("showVarOnBottom",false);
    }
    
    public String getMsgAct() {
        return this.MSGACT;
    }
    
    public void setAccInfo(String accInfo) {
        this.ACCInfo = accInfo;
    }

    public void setAgreeSign(String sign) {
        this.AGREESIGN = sign;
    }
    
    /**
     * Get CODE
     */
    public String getCode() {
        return this.CODE;
    }
    
    /**
     * Set Arelod
     * @param reload
     */
    public void setArelod(String reload) {
        this.ARELOAD = reload;
    }
    
    /**
     * Get CSS
     */
    public String getCss() {
        if (this.CSS == null)
            return "";
        
        return this.CSS;
    }
    
    /**
     * Set Arelod Script
     * @param script
     */
    public void setArelodScript(String script) {
        this.ARELOADSCRIPT = script;
    }
    
    /**
     * Get Data
     */
    public String getData() {
        return this.DATA;
    }
    
    /**
     * Get NELIST
     */
    public String[][] getNelist() {
        return this.NELIST;
    }
    
    /**
     * Set Arelod Uri
     * @param uri
     */
    public void setArelodUrl(String uri) {
        this.ARELOADURL = uri;
    }
    
    /**
     * Set BTN list
     * @param btn
     */
    public void setBtn(String[][] btn) {
        this.BTN = btn;
    }
    
    /**
     * Get DLG
     */
    public String[] getDlg() {
        return this.DLG;
    }
    
    /**
     * Set CAP
     * @param cap
     */
    public void setCap(String cap) {
        this.CAP = cap;
    }
    
    /**
     * Set CODE
     * @param code
     */
    public void setCode(String code) {
        this.CODE = code;
    }
    
    /**
     * Set CSS
     * @param css
     */
    public void setCss(String css) {
        this.CSS = css;
    }
    
    
    /**
     * Get DLG Mode
     */
    public String getDlgMode() {
        return this.DLGMODE;
    }
    
    /**
     * Set Data
     * @param data
     */
    public void setData(String data) {
        this.DATA = data;
    }
    
    /**
     * Set DLG
     * @param data
     */
    public void setDlg(String[] data) {
        this.DLG = data;
    }
    
    /**
     * Set DLG Mode
     */
    public void setDlgMode(String mode) {
        this.DLGMODE = mode;
    }
    
    /**
     * Get ELIST
     */
    public String[][] getElist() {
        return this.ELIST;
    }
    
    /**
     * set ELIST
     * @param elist
     */
    public void setElist(String[][] elist) {
        this.ELIST = elist;
    }
    
    /**
     * Set FOLIST
     * @param folist
     */
    public void setFolist(String[][] folist) {
        this.FOLIST = folist;
    }

    /**
     * Set FUND
     * @param fund
     */
    public void setFund(String[][] fund) {
        this.FUND = fund;
    }
    
    /**
     * Set GLIST
     * @param glist
     */
    public void setGlist(String[][] glist) {
        this.GLIST = glist;
    }
    
    /**
     * Set HKSTK
     * @param hkstk
     */
    public void setHkstk(String[][] hkstk) {
        this.HKSTK = hkstk;
    }
    
    /**
     * Set HoldFlag
     * @param holdflag
     */
    public void setHoldFlag(String holdflag) {
        this.HOLDFLAG = holdflag;
    }
    
    /**
     * Set HTML
     * @param html
     */
    public void setHtml(String html) {
        this.HTML = html;
    }
    
    /**
     * Get New Page
     */
    public String getNewPage() {
        return this.NEWPAGE;
    }
    
    /**
     * Set IBT
     * @param ibt
     */
    public void setIbt(String ibt){
        this.IBT = ibt;
    }
    
    public String[][] getFolist() {
        return this.FOLIST;
    }
    
    public void setIlist(String[][] ilist) {
        this.ILIST = ilist;
    }
    
    /**
     * get NFOLIST
     */
    public String[][] getNfolist() {
        return this.NFOLIST;
    }
    
    /**
     * Set List
     * @param list
     */
    public void setList(String[][] list) {
        this.LIST = list;
    }
    
    /**
     * 加入 Link_Func
     * @param key
     * @param value
     */
    public void putLinkFunc(String key, String value) {
        // Null keys and blank keys such as "  " are dropped silently, since trim() leaves an empty
        // string for the latter.
        if (key == null || key.trim().equals("")) {
            return;
        }
    
        // The map is created only when the first valid key arrives, so getLinkFunc returns null
        // until then.
        if (this.Link_Func == null) {
            this.Link_Func = new Hashtable<String, String>();
        }
                
        // Hashtable rejects null values with a NullPointerException, so null is stored as an empty
        // string; hasLinkFunc then still reports the key as present.
        if (value == null)
            value = "";
        
        this.Link_Func.put(key, value);
    }
    
    /**
     * Get FUND
     */
    public String[][] getFund() {
        return this.FUND;
    }
    
    /**
     * Set MENU
     * @param menu
     */
    public void setMenu(String[][] menu) {
        this.MENU = menu;
        // Rebuilds the helper from the new table so getAccountMenuHelper stays consistent with
        // getMenu after this call.
        mAccountMenuHelper = new AccountMenuHelper(menu);
    }
    
    /**
     * Add a WebButton object
     * 
     * @param button
     */
    public void addWebButton(WebButton button) {
        // Appends without checking for duplicates; needs the list to be non-null.
        mWebButtonGroup.add(button);
    }
    
    /**
     * 設定 MSG
     * @param msg
     */
    public void setMsg(String msg) {
        this.MSG = msg;
    }
    
    /**
     * Get NGLIST
     */
    public String[][] getNglist() {
        return this.NGLIST;
    }
    
    /**
     * 設定 MSGACT
     * @param act
     */
    public void setMsgAct(String act) {
        this.MSGACT = act;
    }
    
    /**
     * Get NLIST
     */
    public String[][] getNlist() {
        return this.NLIST;
    }
    
    /**
     * Set MsgActSecs
     * @param second
     */
    public void setMsgActSecs(String second){
        // Null or empty input keeps the current value, 100 by default. Otherwise the text is
        // parsed as a decimal int, so "30" gives 30, and text such as "3s" throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(second)) {
            this.MSGACTSECS = Integer.valueOf(second);
        }
    }
    
    @Override
    public int describeContents() {
        
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public Bundle toBundle() {
        // Keyed counterpart of readFromBundle; each key written here must be read under the same
        // name there.
        Bundle bundle = new Bundle();      
        BundleHelper.putStringHashtable(bundle, "Link_Func", Link_Func);
        BundleHelper.putStringTable(bundle, "LIST", LIST);
        BundleHelper.putStringTable(bundle, "NLIST", NLIST);
        BundleHelper.putStringTable(bundle, "NFOLIST", NFOLIST);
        BundleHelper.putStringTable(bundle, "TLIST", TLIST);
        BundleHelper.putStringTable(bundle, "FOLIST", FOLIST);
        BundleHelper.putStringTable(bundle, "GLIST", GLIST);
        BundleHelper.putStringTable(bundle, "ELIST", ELIST);
        BundleHelper.putTableHashtable(bundle, "SUBLIST", SUBLIST);
        BundleHelper.putStringTable(bundle, "STKLIST", STKLIST);
        BundleHelper.putStringTable(bundle, "BTN", BTN);
        BundleHelper.putStringTable(bundle, "MENU", MENU);
        BundleHelper.putStringTable(bundle, "FUND", FUND);
        BundleHelper.putStringTable(bundle, "HKSTK", HKSTK);
        BundleHelper.putStringTable(bundle, "TGLIST", TGLIST);
        BundleHelper.putWebButtonList(bundle, "mWebButtonGroup", mWebButtonGroup);
        bundle.putString("CAP", this.CAP);
        bundle.putString("CSS", this.CSS);
        bundle.putString("CODE", this.CODE);
        bundle.putString("HTML", this.HTML);
        bundle.putString("AGREESIGN", this.AGREESIGN);
        bundle.putString("MSG", this.MSG);
        bundle.putString("MSGACT", this.MSGACT);
        bundle.putString("PTN", this.PTN);
        bundle.putString("DATA", this.DATA);
        bundle.putString("NEWPAGE", this.NEWPAGE);
        bundle.putString("RELOAD", this.RELOAD);
        bundle.putString("ACCInfo", this.ACCInfo);
        bundle.putString("TCOMMAND", this.TCOMMAND);
        bundle.putStringArray("DLG", this.DLG);
        // Stored as an int, so readFromBundle must use getInt for it, not getString.
        bundle.putInt("SHOWTYPE", this.SHOWTYPE);
        bundle.putString("STKLST", this.STKLST);
        bundle.putString("VART", this.VART);
        bundle.putString("VARB", this.VARB);
        bundle.putString("ARELOAD", this.ARELOAD);
        bundle.putString("ARELOADURL", this.ARELOADURL);
        bundle.putString("ARELOADSCRIPT", this.ARELOADSCRIPT);
        bundle.putString("URL", this.URL);
        bundle.putString("URLMODE", this.URLMODE); 
        bundle.putString("IBT", this.IBT);
        bundle.putParcelable("mAccountMenuHelper", this.mAccountMenuHelper);
        // The cast holds only while the list is an ArrayList, which holds for every list this
        // class creates or receives from the parcel and bundle readers.
        bundle.putParcelableArrayList("mWebButtonGroup", (ArrayList<? extends Parcelable>) this.mWebButtonGroup);
        BundleHelper.putStringTable(bundle, "ILIST", ILIST);
        BundleHelper.putStringTable(bundle, "TILIST", TILIST);
        BundleHelper.putStringTable(bundle, "TFOLIST", TFOLIST);
        BundleHelper.putStringTable(bundle, "TELIST", TELIST);
        BundleHelper.putStringTable(bundle, "NGLIST", NGLIST);
        BundleHelper.putStringTable(bundle, "NELIST", NELIST);
        bundle.putString("RELOADSEC", this.RELOADSEC);
        bundle.putInt("MSGACTSECS", this.MSGACTSECS);
        bundle.putString("DLGMODE", DLGMODE);
        bundle.putBoolean("showVarOnTop", showVarOnTop);
        // Written explicitly, not derived from VART and VARB, so a flag set directly through the
        // public field survives the round trip.
        bundle.putBoolean("showVarOnBottom", showVarOnBottom);
        return bundle;
    }
    
    public void setNelist(String[][] nelist) {
        this.NELIST = nelist;
    }
    
    /**
     * 設定 NEWPAGE
     * @param page
     */
    public void setNewPage(String page) {
        this.NEWPAGE = page;
    }
    
    public String[][] getGlist() {
        return this.GLIST;
    }
    
    /**
     * Get RELOAD
     */
    public String getRelod() {
        return this.RELOAD;
    }
    
    public void setNfolist(String[][] nfolist) {
        this.NFOLIST = nfolist;
    }
    
    /**
     * Set NGLIST
     * @param nglist
     */
    public void setNglist(String[][] nglist) {
        this.NGLIST = nglist;
    }
    
    public String[][] getHkstk() {
        return this.HKSTK;
    }
    
    /**
     * Get RELOADSEC
     */
    public String getRelodSec() {
        return this.RELOADSEC;
    }
    
    /**
     * Set NLIST
     * @param list
     */
    public void setNlist(String[][] list) {
        this.NLIST = list;
    }
    
    public String getHoldFlag() {
        return this.HOLDFLAG;
    }
    
    public String[][] getStklist() {
        return this.STKLIST;
    }
    
    /**
     * Set Ptn
     * @param ptn
     */
    public void setPtn(String ptn) {
        this.PTN = ptn;
    }
    
    /**
     * Set Relod
     * @param relod
     */
    public void setRelod(String relod) {
        this.RELOAD = relod;
    }
    
    /**
     * Getter for StkLst
     */
    public String getStkLst() {
        return this.STKLST;
    }
    
    /**
     * Set RelodSec
     * @param relodsec
     */
    public void setRelodSec(String relodsec) {
        this.RELOADSEC = relodsec;
    }
    
    /**
     * 取得 SUBLIST elements
     */
    public Enumeration<String[][]> getSubListElements() {
        // Returns null rather than an empty enumeration when no sub-list was ever added; Hashtable
        // iteration order is unspecified, so callers must not rely on insertion order.
        if (this.SUBLIST != null) {
            return this.SUBLIST.elements();
        }
        
        return null;
    }
    
    /**
     * Set STKLIST
     * @param list
     */
    public void setStklist(String[][] list) {
        this.STKLIST = list;
    }
    
    public String getHtml() {
        return this.HTML == null ? "" : this.HTML;
    }
    
    /**
     * 取得 String[][] by key
     * @param key
     */
    public String[][] getSubList(String key) {
        // Returns null both when no sub-list exists and when the key is absent. Once the map
        // exists, Hashtable.containsKey throws on a null key, so the key must be non-null.
        if (this.SUBLIST == null || !this.SUBLIST.containsKey(key)) {
            return null;
        }
        
        return this.SUBLIST.get(key);
    }

    /**
     * Setter for StkLst
     * @param stkLst
     */
    public void setStkLst(String stkLst) {
        this.STKLST = stkLst;
    }
    
    public String[][] getTelist() {
        return this.TELIST;
    }

    /**
     * 加入 SUBLIST 物件
     * 
     * @param listName
     * @param tableContent
     */
    public void putSubList(String listName, String[][] tableContent) {
        // The map is created on first use; Hashtable throws on a null listName or a null
        // tableContent, and putting an existing name replaces the earlier table.
        if (this.SUBLIST == null) {
            this.SUBLIST = new Hashtable<String, String[][]>();
        }
        
        this.SUBLIST.put(listName, tableContent);
    }
    
    /**
     * 解析 WebButton String 並加入 WebButton List
     * 
     * @param content
     */
    public void parseButtons(String content) {
        // Cleared before any check, so null or blank content leaves no buttons rather than the
        // previous ones.
        mWebButtonGroup.clear();
        
        if ((content == null) || (content.trim().equals(""))) {
            return;
        }
        
        // For "BTN=a;b", the split gives ["BTN", "a;b"] and content becomes "a;b". For "BTN="
        // alone, split drops the trailing empty piece, leaves one element and the method returns.
        // Only the text between the first and second "=" is kept.
        if (content.startsWith("BTN=")) {
            String temp[] = content.split("=");
            if (temp.length > 1) {
                content = temp[1];
            } else {
                return;
            }
        }
        
        // Checked again because the text after the prefix can itself be blank; "BTN= " splits into
        // ["BTN", " "] and stops here.
        if ((content == null) || (content.trim().equals(""))) {
            return;
        }
        
        // split drops trailing empty pieces, so "a;b;" yields two buttons. An empty middle piece,
        // as in "a;;b", is still passed to WebButton as "".
        String[] temp = content.split(";");
        
        for (String str : temp) {
            addWebButton(new WebButton(str));
        }
    }

    public String getIbt() {
        return this.IBT;
    }
    
    /**
     * Get TFOLIST
     */
    public String[][] getTfolist() {
        return this.TFOLIST;
    }

    /**
     * Set TELIST
     * @param elist
     */
    public void setTelist(String[][] elist) {
        this.TELIST = elist;
    }
    
    /**
     * Get TGLIST
     */
    public String[][] getTglist() {
        return this.TGLIST;
    }

    /**
     * Set TFOLIST
     * @param list
     */
    public void setTfolist(String[][] list) {
        this.TFOLIST = list;
    }
    
    /**
     * Get TILIST
     */
    public String[][] getTilist() {
        return this.TILIST;
    }

    /**
     * Set TGLIST
     * @param glist
     */
    public void setTglist(String[][] glist) {
        this.TGLIST = glist;
    }
    
    /**
     * Get ARELOAD
     */
    public String getArelod() {
        return this.ARELOAD;
    }
    
    
    public String[][] getIlist() {
        return this.ILIST;
    }
    
    public String[][] getTlist() {
        return this.TLIST;
    }
    
    /**
     * Set TILIST
     * @param list
     */
    public void setTilist(String[][] list) {
        this.TILIST = list;
    }
    
    public String[][] getList() {
        return this.LIST;
    }

    /**
     * Get URL
     */
    public String getUrl() {
        return this.URL;
    }
    
    public void setTlist(String[][] tlist) {
        this.TLIST = tlist;
    }

    /**
     * Get Arelod Script
     */
    public String getArelodScript() {
        return this.ARELOADSCRIPT;
    }

    
    public Hashtable<String, String> getLinkFunc() {
        return this.Link_Func;
    }

    /**
     * Get URL mode
     */
    public String getUrlMode() {
        return this.URLMODE;
    }
    
    /**
     * Set URL
     * @param url
     */
    public void setUrl(String url) {
        this.URL = url;
    }

    /**
     * Get ARELOADURL
     */
    public String getArelodUrl() {
        return this.ARELOADURL;
    }

    public List<WebButton> getWebButtons() {
        // A null list, possible after readFromBundle, yields a new empty list that is not stored,
        // so adding to it does not reach this object. Otherwise the live list is returned, and
        // changes to it do.
        if (mWebButtonGroup == null) return new ArrayList<WebButton>();
        
        return this.mWebButtonGroup;
    }

    /**
     * Set URLMODE
     * @param mode
     */
    public void setUrlMode(String mode) {
        this.URLMODE = mode;
    }

    public AccountMenuHelper getAccountMenuHelper() {
        return mAccountMenuHelper;
    }

    /**
     * check has link func or not
     * @param key
     */
    public boolean hasLinkFunc(String key) {
        // The emptiness check also screens out null, which Hashtable.containsKey would reject with
        // an exception.
        if (TextUtils.isEmpty(key)) return false;
        if (Link_Func != null && Link_Func.containsKey(key)) {
            return true;
        }
        return false;
    }
    
    /**
     * set varb
     */
    public void setVarb(String varb) {
        this.VARB = varb;
        // Null and "" both clear the flag; any other text, even " ", sets it.
        if (TextUtils.isEmpty(varb) == false) {
            showVarOnBottom = true;
        } else {
            showVarOnBottom = false;
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the exact order the Parcel constructor reads them. HOLDFLAG, PWCENTER
        // and the is-flags are not written, so the receiving side sees their constructor defaults.
        dest.writeParcelable(mAccountMenuHelper, flags);
        ParcelHelper.writeStringHashtable(dest, flags, Link_Func);
        dest.writeTypedList(mWebButtonGroup);
        ParcelHelper.writeStringTable(dest, LIST);
        ParcelHelper.writeStringTable(dest, NLIST);
        ParcelHelper.writeStringTable(dest, NFOLIST);
        ParcelHelper.writeStringTable(dest, NGLIST);
        ParcelHelper.writeStringTable(dest, NELIST);
        ParcelHelper.writeStringTable(dest, TLIST);
        ParcelHelper.writeStringTable(dest, FOLIST);
        ParcelHelper.writeStringTable(dest, GLIST);
        ParcelHelper.writeStringTable(dest, ELIST);
        ParcelHelper.writeTableHashtable(dest, flags, SUBLIST);
        ParcelHelper.writeStringTable(dest, STKLIST);
        ParcelHelper.writeStringTable(dest, BTN);
        ParcelHelper.writeStringTable(dest, MENU);
        ParcelHelper.writeStringTable(dest, FUND);
        ParcelHelper.writeStringTable(dest, HKSTK);
        ParcelHelper.writeStringTable(dest, TGLIST);
        ParcelHelper.writeStringTable(dest, ILIST);
        ParcelHelper.writeStringTable(dest, TILIST);
        ParcelHelper.writeStringTable(dest, TFOLIST);
        ParcelHelper.writeStringTable(dest, TELIST);
        
        
        // write string
        dest.writeString(this.CAP);
        dest.writeString(this.CSS);
        dest.writeString(this.CODE);
        dest.writeString(this.HTML);
        dest.writeString(this.AGREESIGN);
        dest.writeString(this.MSG);
        dest.writeString(this.MSGACT);
        dest.writeString(this.PTN);
        dest.writeString(this.DATA);
        dest.writeString(this.NEWPAGE);
        dest.writeString(this.RELOAD);
        dest.writeString(this.ACCInfo);
        dest.writeString(this.TCOMMAND);
        // writeStringArray handles a null array, which createStringArray reads back as null.
        dest.writeStringArray(this.DLG);
        dest.writeInt(this.SHOWTYPE);
        dest.writeString(this.STKLST);
        dest.writeString(this.VART);
        dest.writeString(this.VARB);
        dest.writeString(this.ARELOAD);
        dest.writeString(this.ARELOADURL);
        dest.writeString(this.ARELOADSCRIPT);
        dest.writeString(this.URL);
        dest.writeString(this.URLMODE);
        dest.writeString(this.IBT);
        dest.writeString(this.RELOADSEC);
        dest.writeInt(this.MSGACTSECS);
        dest.writeString(this.DLGMODE);
        // writeValue boxes the booleans; the constructor reads them back with readValue in the
        // same order, top flag first.
        dest.writeValue(this.showVarOnTop);
        dest.writeValue(this.showVarOnBottom);
    }

    
    public String[][] getListByName(String listName) {
        String[][] tb;

        // Null or empty names give a zero-length table instead of null.
        if (TextUtils.isEmpty(listName)) {
            tb = new String[0][];
            return tb;
        }
        
        // Only "LIST" is compared ignoring case: "list" finds LIST, but "tlist" falls through to
        // the empty table because the other names must match exactly.
        if (listName.equalsIgnoreCase("LIST") == true) {
            tb = LIST;
        } else if(listName.equals("TLIST") == true) {
            tb = TLIST;
        } else if(listName.equals("FOLIST") == true) {
            tb = FOLIST;
        } else if(listName.equals("TFOLIST") == true) {
            tb = TFOLIST;
        } else if(listName.equals("GLIST") == true) {
            tb = GLIST;
        } else if(listName.equals("TGLIST") == true) {
            tb = TGLIST;
        } else if(listName.equals("ELIST") == true) {
            tb = ELIST;
        } else if(listName.equals("TELIST") == true) {
            tb = TELIST;
        } else if(listName.equals("ILIST") == true) {
            tb = ILIST;
        } else if(listName.equals("TILIST") == true) {
            tb = TILIST;
        } else if(listName.equals("FUND") == true) {
            tb = FUND;
        } else if(listName.equals("HKLIST") == true) {
            tb = HKSTK;
        } else if(listName.equals("STKLIST") == true) {
            tb = STKLIST;
        } else if(listName.equals("NLIST") == true) {
            tb = NLIST;
        } else if(listName.equals("NFOLIST") == true) {
            tb = NFOLIST;
        } else if(listName.equals("NGLIST") == true) {
            tb = NGLIST;
        } else if(listName.equals("NELIST") == true) {
            tb = NELIST;
        } else {
            // An unknown name gives an empty table, but a known name whose table was never set
            // returns null, so callers must handle both.
            tb = new String[0][];
        }
        
        return tb;
    }

    public String[][] getMenu() {
        return MENU;
    }

    public boolean hasSubList() {
        // False both when no map exists and when the map holds no entries.
        return SUBLIST == null ? false : (SUBLIST.size() > 0);
    }

    public void setVart(String vart) {
        this.VART = vart;
        // Null and "" both clear the flag, mirroring setVarb.
        if (TextUtils.isEmpty(vart) == false) {
            showVarOnTop = true;
        } else {
            showVarOnTop = false;
        }
    }

    public String[][] getBtn() {
        return BTN;
    }


    public String getMessage() {
        // Same result as getMsg, including null when no message was set.
        return getMsg();
    }
}
