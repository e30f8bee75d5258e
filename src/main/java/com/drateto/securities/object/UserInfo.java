/*
 * Holds one signed-in user's identity fields and that user's accounts, which are kept in lists
 * keyed by an integer type (0 stock, 1 futures, 2 OSB, 3 overseas futures, 5 other, 6 fund, 7
 * trust). Key 4 is built on demand from groups 0 and 1. addDetail files each account into a group
 * by its type code, and the has/get/getDetailList methods read those groups back. The current
 * choice per type is kept twice, as a select*Index int and as a slot in currentUDI; the
 * setSelected* methods write both, and several get*Detail methods fill an empty slot on first
 * read. The object persists through Java serialization (default fields, then a string-keyed map)
 * and through an Android Parcel whose read and write order must match. toJson exports the id, an
 * encoded MP and the account ids of each type.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import app.util.ByteTextUtils;
import android.os.Parcelable;
import android.text.TextUtils;

import util.ParcelHelper;
import util.StringEncoder;
import app.util.ByteUtil;
import storage.FileStorage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable, Parcelable {
    /**
     * Kept fixed so streams saved earlier still match this class; changing it makes reading those
     * saved objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6828575793103262180L;
    /**
     * Deserialization does not run this class's constructor or field initializers, so a value of
     * -1 can only come from a stream that held it; new instances and Parcel copies get 2 from the
     * constructor.
     */
    public int classVersion = -1; // 目前版本 2
    public String loginType = "SEC";

    /**
     * setId stores the output of ByteTextUtils.encrypt and getId reverses it with decrypt;
     * serialization, the Parcel and getEncryptedId all carry this stored form.
     */
    private String ID = ""; // 以編碼後的值儲存
    private String MP = "";
    private String MP_TYPE = "";
    private String Phone = "";
    /**
     * The per-type index fields map through getSelectedIndex as SC to 0, FC to 1, GC to 2, EC to
     * 3, IC to 6 and TrustAccount to 7; each is written together with the matching currentUDI slot
     * by the setSelected* methods.
     */
    private int selectSCIndex = 0;
    private int selectFCIndex = 0;
    private int selectGCIndex = 0;
    private int selectECIndex = 0;
    private int selectOtherIndex = 0;
    private int selectTrustAccountIndex = 0; // 信託帳號 index
    private int selectICIndex = 0;
    private String MA_Count = "";
    private boolean isFirst = false;
    private boolean isAccountLogin = false;
    private String CertStatus = "";
    private String MSG = "";
    private String IP = "";
    private String Date = "";
    private String NameTest = "";
    private String Sex = "";
    private String PersonalID = "";
    private String KEY = "";
    /**
     * 登錄後是否可以正常取得CA
     * true = 可以
     * false = 無法正常取得CA
     */
    private boolean isSKISCanGetCA = false;
    // 認證代號
    private String CACODE = "";
    // 生日
    private String BIRTHDAY = "";
    // 憑證類別
    private String CATYPE = "FSCA";

    /**
     * Set only by setToken and read by getLoginToken. It is not part of the Parcel, so a parceled
     * copy holds the initializer's empty string.
     */
    private String TOKEN = "";

    private String T_MP = "";
    private String CA_MP = "";
    private String CUR_MP = "";
    private boolean isLoin = false;
    private String FAILEID = "";
    private String FAILEMSG = "";
    /**
     * resetUserInfoGroup creates empty lists under keys 0, 1, 2, 3, 5, 6 and 7, and addDetail
     * creates a missing group when needed. Key 4 never holds a list here; getDetailList and
     * getVisibleDetails build it from keys 0 and 1.
     */
    private Map<Integer, List<UserDetailInfo>> mUserInfoGroup; // key 0=stk, key 1=fut, key 2=osb, 7=trust
    /**
     * One slot per detail type, indexed 0 to 7. A null slot means nothing is chosen yet, and
     * getters such as getStkDetail then fall back to the group. Any type passed to
     * setCurrentDetailOfType must stay inside this length of 8.
     */
    public UserDetailInfo[] currentUDI = new UserDetailInfo[8]; // 0=stk, 1=fut, 2=osb(refer with currentType)

    public boolean isFirstPeriodicFund = false;

    /**
     * 當前使用帳號
     * 0 = STOCK, 1 = FUTURE, 2 = OSB, 3 = OSF
     * 6 = FUND, 7 = UST
     */
    public int currentType = 0;
    public String HKT = "";
    public String SST = "";
    public String UST = "";
    /**
     * Kept as bytes. setLoginAc converts the string with ByteTextUtils.stringToBytes and
     * getLoginAc converts it back with bytesToString; the constructor starts both arrays empty.
     */
    private byte[] loginAC;
    private byte[] loginBID;
    public boolean InvestmentAdviserPermission = false;
    public boolean isSocialLogin;
    /**
     * Per-type label that setUDIShowNameFor builds from account codes. It is read only through
     * getUDIShowNames, which recreates the array when it is null.
     */
    private String[] currentUDIShowName = new String[8];
    private boolean CASTATUS = false;
    public String disableConditionOrderMsg;

    public UserInfo() {
        super();
        // Creates the groups up front so the typed group getters return empty lists rather than
        // null on a fresh object.
        resetUserInfoGroup();
        currentType = 0;
        currentUDI = new UserDetailInfo[8];
        currentUDIShowName = new String[8];
        loginAC = new byte[0];
        loginBID = new byte[0];
        InvestmentAdviserPermission = false;
        isSKISCanGetCA = false;
        disableConditionOrderMsg = "";
        // Parcel copies also get 2, since UserInfo(Parcel) starts with this(). Deserialized
        // objects keep whatever value their stream held.
        classVersion = 2;
        isSocialLogin = false;
    }

    /**
     * Must consume the stream in the same order writeObject produced it: default fields first,
     * then one map. Values from the map then overwrite the fields that defaultReadObject just
     * restored.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();

        // An unchecked cast. If the next object is not a Map, it fails with ClassCastException and
        // the whole read fails.
        Map<String, Object> dataMap = (Map<String, Object>) stream.readObject();

        ID = (String) dataMap.get("ki");
        MP = (String) dataMap.get("kp");
        MP_TYPE = (String) dataMap.get("kptype");
        Phone = (String) dataMap.get("kphone");
        // These five index keys are read without a guard, so a missing key makes the Integer
        // unboxing throw NullPointerException. The guarded keys below keep the value that
        // defaultReadObject restored when they are absent.
        selectSCIndex = (Integer) dataMap.get("kssi");
        selectFCIndex = (Integer) dataMap.get("ksfi");
        selectGCIndex = (Integer) dataMap.get("ksgi");
        selectECIndex = (Integer) dataMap.get("ksei");
        selectOtherIndex = (Integer) dataMap.get("ksoi");
        // Only overwritten when the key has a value, so selectICIndex otherwise keeps whatever
        // defaultReadObject restored.
        if (dataMap.get("ksii") != null) {
            selectICIndex = (Integer) dataMap.get("ksii");
        }
        MA_Count = (String) dataMap.get("kac");
        // The boolean keys are guarded in one of two ways: containsKey here and for kil and
        // isSocialLogin, a null check for the others.
        if (dataMap.containsKey("kif")) {
            isFirst = (Boolean) dataMap.get("kif");
        }

        if (dataMap.get("kial") != null) {
            isAccountLogin = (Boolean) dataMap.get("kial");
        }

        CertStatus = (String) dataMap.get("kcs");
        MSG = (String) dataMap.get("km");
        IP = (String) dataMap.get("kip");
        Date = (String) dataMap.get("kd");
        NameTest = (String) dataMap.get("kn");
        Sex = (String) dataMap.get("ks");
        PersonalID = (String) dataMap.get("kpi");

        // The stored "userInfoGroup" map is missing, so the group map is rebuilt from the per-type
        // list keys into groups 0, 1, 2, 3 and 5, with an empty group 6. No key 7 is created here; hasTrustDetails
        // treats the missing entry as empty.
        mUserInfoGroup = (Map<Integer, List<UserDetailInfo>>) dataMap.get("userInfoGroup");
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<>();
            mUserInfoGroup.put(0, (List<UserDetailInfo>) dataMap.get("ksul"));
            mUserInfoGroup.put(1, (List<UserDetailInfo>) dataMap.get("kful"));
            mUserInfoGroup.put(2, (List<UserDetailInfo>) dataMap.get("kgul"));
            mUserInfoGroup.put(3, (List<UserDetailInfo>) dataMap.get("keul"));
            mUserInfoGroup.put(5, (List<UserDetailInfo>) dataMap.get("koul"));
            mUserInfoGroup.put(6, new ArrayList<UserDetailInfo>());
        }

        T_MP = (String) dataMap.get("ktpwe");
        CA_MP = (String) dataMap.get("kcapwd");
        CUR_MP = (String) dataMap.get("kcurpwd");

        if (dataMap.containsKey("kil")) {
            isLoin = (Boolean) dataMap.get("kil");
        }
        FAILEID = (String) dataMap.get("kfid");
        FAILEMSG = (String) dataMap.get("kfmsg");

        // 認證代號
        CACODE = (String) dataMap.get("kcc");
        CATYPE = (String) dataMap.get("kct");

        BIRTHDAY = (String) dataMap.get("kbirth");

        // A stored null is replaced with a fresh array of 8, so later currentUDI[type] reads and
        // writes do not throw.
        currentUDI = (UserDetailInfo[]) dataMap.get("keyCurrentUDI"); // 0=stk, 1=fut
        if (currentUDI == null) {
            currentUDI = new UserDetailInfo[8];
        }

        if (dataMap.get("isFirstPeriodicFund") != null) {
            isFirstPeriodicFund = (Boolean) dataMap.get("isFirstPeriodicFund");
        }

        HKT = (String) dataMap.get("HKT");
        SST = (String) dataMap.get("SST");
        UST = (String) dataMap.get("UST");
        loginAC = (byte[]) dataMap.get("LOGINAC");
        loginBID = (byte[]) dataMap.get("LOGINBID");

        if (dataMap.get("InvestmentAdviserPermission") != null) {
            InvestmentAdviserPermission = (Boolean) dataMap.get("InvestmentAdviserPermission");
        }

        if (dataMap.get("isSKISCanGetCA") != null) {
            isSKISCanGetCA = (Boolean) dataMap.get("isSKISCanGetCA");
        }
        disableConditionOrderMsg = (String) dataMap.get("disableConditionOrderMsg");
        if (dataMap.containsKey("isSocialLogin")) {
            isSocialLogin = (Boolean) dataMap.get("isSocialLogin");
        }
    }

    /**
     * Builds a string-keyed map of the fields and writes it after the default fields. readObject
     * reads the two back in that order and casts each value, so every value's type must match
     * those casts (Integer, Boolean, String, byte[], UserDetailInfo[]).
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("ki", ID);
        dataMap.put("kp", MP);
        dataMap.put("kptype", MP_TYPE);
        dataMap.put("kphone", Phone);
        // Indexes and flags are stored boxed because readObject casts them back to Integer and
        // Boolean before unboxing.
        dataMap.put("kssi", new Integer(selectSCIndex));
        dataMap.put("ksfi", new Integer(selectFCIndex));
        dataMap.put("ksgi", new Integer(selectGCIndex));
        dataMap.put("ksei", new Integer(selectECIndex));
        dataMap.put("ksoi", new Integer(selectOtherIndex));
        dataMap.put("ksii", new Integer(selectICIndex));
        dataMap.put("kac", MA_Count);
        dataMap.put("kif", new Boolean(isFirst));
        dataMap.put("kial", new Boolean(isAccountLogin));
        dataMap.put("kcs", CertStatus);
        dataMap.put("km", MSG);
        dataMap.put("kip", IP);
        dataMap.put("kd", Date);
        dataMap.put("kn", NameTest);
        dataMap.put("ks", Sex);
        dataMap.put("kpi", PersonalID);
        // The whole group map is stored under one key, so streams written here take readObject's
        // direct branch; the per-type list keys it falls back to are not written.
        dataMap.put("userInfoGroup", mUserInfoGroup);
        dataMap.put("ktpwe", T_MP);
        dataMap.put("kcapwd", CA_MP);
        dataMap.put("kcurpwd", CUR_MP);
        dataMap.put("kil", new Boolean(isLoin));
        dataMap.put("kfid", FAILEID);
        dataMap.put("kfmsg", FAILEMSG);

        dataMap.put("kcc", CACODE);
        dataMap.put("kct", CATYPE);

        dataMap.put("kbirth", BIRTHDAY);

        // Written as an array; readObject casts it back to UserDetailInfo[] and replaces a null
        // with a new array of 8.
        dataMap.put("keyCurrentUDI", currentUDI);
        dataMap.put("isFirstPeriodicFund", new Boolean(isFirstPeriodicFund));

        dataMap.put("HKT", HKT);
        dataMap.put("SST", SST);
        dataMap.put("UST", UST);
        dataMap.put("LOGINAC", loginAC);
        dataMap.put("LOGINBID", loginBID);
        dataMap.put("InvestmentAdviserPermission", new Boolean(InvestmentAdviserPermission));
        dataMap.put("isSKISCanGetCA", new Boolean(isSKISCanGetCA));
        dataMap.put("disableConditionOrderMsg", disableConditionOrderMsg);
        dataMap.put("isSocialLogin", isSocialLogin);

        // The default fields go first because readObject calls defaultReadObject before it reads
        // the map.
        stream.defaultWriteObject();
        stream.writeObject(dataMap);
    }

    // 重置所有集合及物件
    public void resetGroups() {
        // Only the group lists are replaced; currentUDI, currentType and the select*Index fields
        // keep their values.
        resetUserInfoGroup();
    }

    /**
     * Reuses the existing map but puts brand-new lists under each key, so a list that a caller got
     * earlier from a group getter keeps its old entries and is no longer the stored group. Key 4
     * is not created.
     */
    private void resetUserInfoGroup() {
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<>();
        } else {
            mUserInfoGroup.clear();
        }
        // key 0=stk, key 1=fut, key 2=osb, key 3=osfu, key 4=null  key 5=other type, 6 = fund, 7=trust
        mUserInfoGroup.put(0, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(1, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(2, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(3, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(5, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(6, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(7, new ArrayList<UserDetailInfo>());
    }

    /**
     * 檢查是否有詳細資料
     * 提供: for all detailType
     */
    public boolean hasDetails(int detailType) {
        // Only types 0, 1, 2, 3, 6 and 7 are checked. Any other value, such as 4 or 5, leaves the
        // result false even when group 5 holds accounts.
        boolean exists = false;
        switch (detailType) {
            case 1:
                exists = hasFutDetails();
                break;
            case 0:
                exists = hasStkDetails();
                break;
            case 2:
                exists = hasOsbDetails();
                break;
            case 3:
                exists = hasOsFutDetails();
                break;
            case 6:
                exists = hasFundDetails();
                break;
            case 7:
                exists = hasTrustDetails();
                break;
        }

        return exists;
    }

    /**
     * 提供: for all detailType
     */
    public void setCurrentDetail(UserDetailInfo userDetailInfo) {
        // A null argument leaves all selection state unchanged.
        if (userDetailInfo == null) {
            return;
        }

        // The detail's own type picks the slot, and setCurrentDetailOfType also makes that type
        // the currentType.
        int detailType = userDetailInfo.getDetailType();
        setCurrentDetailOfType(detailType, userDetailInfo);
        // The index is searched in the visible list because setSelectedIndexDispatch uses the
        // visible setters for types 0, 1, 2, 3 and 6. For example, with visible accounts [A-01,
        // A-02], passing A-02 gives index 1.
        List<UserDetailInfo> detailList = getVisibleDetails(detailType);
        int size = detailList.size();
        int selectIndex = 0;
        for (int i = 0; i < size; i++) {
            UserDetailInfo detailInfo = detailList.get(i);
            if (detailInfo.getAccountCode().equals(userDetailInfo.getAccountCode())
                    && detailInfo.getSubAccountCode().equals(userDetailInfo.getSubAccountCode())) {
                selectIndex = i;
                break;
            }
        }

        // For types 0, 1, 2, 3 and 6 this re-reads the visible list at selectIndex and overwrites
        // the slot written above. A detail not found among the visible accounts (index left at 0)
        // is therefore replaced by the first visible one, and an empty visible list clears the
        // slot. Types 4 and 5 are left as set above.
        setSelectedIndexDispatch(detailType, selectIndex);
        setUDIShowNameFor(detailType, userDetailInfo.getAccountCode(), userDetailInfo.getSubAccountCode(),
                userDetailInfo.getInvestCode());
    }

    /**
     * 依已存的帳號鍵值(類別+帳號+子帳號)同步各類別目前的帳號
     */
    public void syncCurrentDetails(List<String>[] savedKeys) {
        // savedKeys is indexed by detail type, and each list holds keys built as type code +
        // account code + sub-account code. A type with a null or empty list is skipped entirely.
        for (int i = 0; i < savedKeys.length; i++) {
            List<String> keys = savedKeys[i];
            if (keys != null && !keys.isEmpty()) {
                // getDetailForType may fill an empty currentUDI slot as a side effect before the
                // match is checked.
                UserDetailInfo detail = getDetailForType(i);
                if (detail != null) {
                    if (!detail.isHidden()) {
                        // For example, type code "S", account "1234567" and sub-account "01" give
                        // "S123456701", which must equal one saved entry exactly.
                        String key = detail.getTypeCode() + detail.getAccountCode() + detail.getSubAccountCode();
                        if (!TextUtils.isEmpty(key)) {
                            List<String> typeKeys = savedKeys[i];
                            int size = typeKeys.size();
                            for (int j = 0; j < size; j++) {
                                if (key.equals(typeKeys.get(j))) {
                                    // This also sets currentType to i, so after the loop
                                    // currentType is the last type re-confirmed here or picked
                                    // below.
                                    setCurrentDetailOfType(i, detail);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A hidden current account is swapped for the first visible one in the
                        // group. If every account is hidden, pickDetail un-hides the first one and
                        // uses it.
                        UserDetailInfo picked = pickDetail(i);
                        if (picked != null) {
                            setCurrentDetailOfType(i, picked);
                        }
                    }
                }
                // Runs for every type that had saved keys, whether or not a match was found. For
                // types 0, 1, 2, 3 and 6 it then sets currentUDI[i] to the first visible account
                // of that type.
                setSelectedIndexDispatch(i, 0);
            }
        }
    }

    /**
     * 提供: for all detailType
     */
    private UserDetailInfo pickDetail(int detailType) {
        // Returns null only when the group is missing or empty. Otherwise it returns the first
        // non-hidden account in stored order, or, when all are hidden, the first account after
        // changing its hidden flag to "N" in place, so the stored account itself changes.
        UserDetailInfo userDetailInfo = null;
        List<UserDetailInfo> detailList = getDetailList(detailType);
        if (detailList != null && !detailList.isEmpty()) {
            UserDetailInfo userDetail = null;
            int count = detailList.size();
            for (int i = 0; i < count; i++) {
                userDetail = detailList.get(i);
                if (!userDetail.isHidden()) {
                    userDetailInfo = userDetail;
                    break;
                }
            }

            if (userDetailInfo == null) {
                userDetailInfo = detailList.get(0);
                // 帳號皆為隱藏狀態時選第一個帳號, 並更新為顯示
                userDetailInfo.setHiddenFlag("N");
            }
        }
        return userDetailInfo;
    }

    /**
     * 提供: for all detailType
     */
    public void setCurrentDetailOfType(int detailType, UserDetailInfo userDetailInfo) {
        // There is no bounds check: detailType must be 0 to 7 or the array write throws. The
        // matching select*Index is not touched here; callers that need it use
        // setSelectedIndexDispatch.
        currentType = detailType;
        currentUDI[detailType] = userDetailInfo;
    }

    /**
     * Required by Parcelable: unparceling goes through the UserInfo(Parcel) constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public UserInfo(Parcel in) {
        // Runs the no-arg constructor first, so field initializers, the groups and both arrays
        // exist before the Parcel values replace them.
        this();

        // Every read below must match writeToParcel in order and in type. A field added in one
        // place must be added at the same position in the other, or every later value is read
        // wrongly.
        ID = in.readString();
        MP = in.readString();
        MP_TYPE = in.readString();
        Phone = in.readString();
        selectSCIndex = in.readInt();
        selectFCIndex = in.readInt();
        selectGCIndex = in.readInt();
        selectECIndex = in.readInt();
        selectOtherIndex = in.readInt();
        MA_Count = in.readString();
        // The booleans travel through writeValue and readValue as Boolean objects and are unboxed
        // here.
        isFirst = (Boolean) in.readValue(boolean.class.getClassLoader());
        isAccountLogin = (Boolean) in.readValue(boolean.class.getClassLoader());
        CertStatus = in.readString();
        MSG = in.readString();
        IP = in.readString();
        Date = in.readString();
        NameTest = in.readString();
        Sex = in.readString();
        PersonalID = in.readString();

        KEY = in.readString();
        CACODE = in.readString();
        BIRTHDAY = in.readString();
        CATYPE = in.readString();

        // Replaces the group map that the constructor created with the one written by
        // ParcelHelper.writeMap.
        mUserInfoGroup = ParcelHelper.readMap(in, Integer.class, UserDetailInfo.CREATOR, false);

        T_MP = in.readString();
        CA_MP = in.readString();
        CUR_MP = in.readString();
        isLoin = (Boolean) in.readValue(boolean.class.getClassLoader());
        FAILEID = in.readString();
        FAILEMSG = in.readString();

        //其餘
        currentUDI = ParcelHelper.readArray(in);
        isFirstPeriodicFund = (Boolean) in.readValue(boolean.class.getClassLoader());
        selectICIndex = in.readInt();
        HKT = in.readString();
        SST = in.readString();
        UST = in.readString();

        loginAC = in.createByteArray();
        loginBID = in.createByteArray();
        InvestmentAdviserPermission = (Boolean) in.readValue(boolean.class.getClassLoader());
        isSKISCanGetCA = (Boolean) in.readValue(boolean.class.getClassLoader());
        currentType = in.readInt();
        disableConditionOrderMsg = in.readString();
        isSocialLogin = (Boolean) in.readValue(boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(MP);
        dest.writeString(MP_TYPE);
        dest.writeString(Phone);
        dest.writeInt(selectSCIndex);
        dest.writeInt(selectFCIndex);
        dest.writeInt(selectGCIndex);
        dest.writeInt(selectECIndex);
        dest.writeInt(selectOtherIndex);
        dest.writeString(MA_Count);
        dest.writeValue(isFirst);
        dest.writeValue(isAccountLogin);
        dest.writeString(CertStatus);
        dest.writeString(MSG);
        dest.writeString(IP);
        dest.writeString(Date);
        dest.writeString(NameTest);
        dest.writeString(Sex);
        dest.writeString(PersonalID);

        dest.writeString(KEY);
        dest.writeString(CACODE);
        dest.writeString(BIRTHDAY);
        dest.writeString(CATYPE);

        ParcelHelper.writeMap(dest, flags, mUserInfoGroup);

        dest.writeString(T_MP);
        dest.writeString(CA_MP);
        dest.writeString(CUR_MP);
        dest.writeValue(isLoin);
        dest.writeString(FAILEID);
        dest.writeString(FAILEMSG);

        //其餘
        ParcelHelper.writeArray(dest, currentUDI);
        dest.writeValue(isFirstPeriodicFund);
        dest.writeInt(selectICIndex);
        dest.writeString(HKT);
        dest.writeString(SST);
        dest.writeString(UST);
        dest.writeByteArray(loginAC);
        dest.writeByteArray(loginBID);
        dest.writeValue(InvestmentAdviserPermission);
        dest.writeValue(isSKISCanGetCA);
        dest.writeInt(currentType);
        dest.writeString(disableConditionOrderMsg);
        dest.writeValue(isSocialLogin);
    }

    public String getId() {
        // A null stored id is turned into "" so the next check and later calls see a string. An
        // empty id returns "" without going through decrypt.
        if (ID == null) {
            ID = "";
        }

        if (!TextUtils.isEmpty(ID)) {
            return ByteTextUtils.decrypt(ID);
        }
        return "";
    }

    // 取得未解碼的 ID
    public String getEncryptedId() {
        // Returns the stored form exactly as setId produced it, without reversing it.
        return ID;
    }

    public String getMp() {
        return MP;
    }

    public String getKey() {
        // Null maps to "", which lets isSameAccountSet call equals on the result.
        if (KEY == null) {
            return "";
        }
        return KEY;
    }

    public String getMpType() {
        return MP_TYPE;
    }

    /**
     * 判斷帳號選項是否有內容
     *
     * @return <b>boolean</b><br/>
     * &nbsp;&nbsp;&nbsp;true:沒有資料<br/>
     * &nbsp;&nbsp;&nbsp;false:有資料
     */
    public boolean hasNoDetails() {
        // Unlike hasDetails, this looks at every group, including 5, and counts hidden accounts
        // too.
        List<UserDetailInfo> details = getAllDetails();
        return details == null || details.isEmpty();
    }

    public String getMaCount() {
        return MA_Count;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isAccountLogin() {
        return isAccountLogin;
    }

    public String getCertStatus() {
        return CertStatus;
    }

    public String getMsg() {
        return MSG;
    }

    public String getIp() {
        return IP;
    }

    public String getDate() {
        return Date;
    }

    public String getSex() {
        return Sex;
    }

    public String getPersonalId() {
        // Reverses the form stored by setPersonalId; getCustomerNo returns the same value.
        return ByteTextUtils.decrypt(PersonalID);
    }

    public String getCaCode() {
        return CACODE;
    }

    public String getBirthday() {
        return BIRTHDAY;
    }

    public String getCaType() {
        // A non-empty value from ACCInfo wins. Otherwise this object's CATYPE is used, which new
        // instances start as "FSCA".
        return !TextUtils.isEmpty(ACCInfo.getInstance().getCaType()) ? ACCInfo.getInstance().getCaType() : CATYPE;
    }

    public String getCurMp() {
        return CUR_MP;
    }

    public String getCaMp() {
        return CA_MP;
    }

    public boolean isLoin() {
        return isLoin;
    }

    public String getFailMsg() {
        return FAILEMSG;
    }

    public String getLoginAc() {
        return ByteTextUtils.bytesToString(loginAC);
    }

    public String getLoginBid() {
        return ByteTextUtils.bytesToString(loginBID);
    }

    public void setId(String id) {
        // Stores the result of ByteTextUtils.encrypt, not the given text, so read it back with
        // getId.
        this.ID = ByteTextUtils.encrypt(id);
    }

    public void setMp(String mp) {
        this.MP = mp;
    }

    public void setKey(String key) {
        this.KEY = key;
    }

    public void setMpType(String mpType) {
        this.MP_TYPE = mpType;
    }

    public void setMaCount(String maCount) {
        this.MA_Count = maCount;
    }

    public void setFirst(boolean first) {
        this.isFirst = first;
    }

    public void setAccountLogin(boolean isAccountLogin) {
        this.isAccountLogin = isAccountLogin;
    }

    public void setCertStatus(String certStatus) {
        this.CertStatus = certStatus;
    }

    public void setMsg(String msg) {
        this.MSG = msg;
    }

    public void setIp(String ip) {
        this.IP = ip;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public void setNameTest(String nameTest) {
        this.NameTest = nameTest;
    }

    public void setSex(String sex) {
        this.Sex = sex;
    }

    public void setPersonalId(String personalId) {
        // The personal id is stored through ByteTextUtils.encrypt, the same way setId stores the
        // id.
        this.PersonalID = ByteTextUtils.encrypt(personalId);
    }

    public void setCaCode(String caCode) {
        this.CACODE = caCode;
    }

    public void setBirthday(String birthday) {
        this.BIRTHDAY = birthday;
    }

    public void setCaType(String caType) {
        this.CATYPE = caType;
    }

    public void setToken(String token) {
        TOKEN = token;
    }

    public void setCaStatus(boolean caStatus) {
        this.CASTATUS = caStatus;
    }

    public void setTMp(String tMp) {
        this.T_MP = tMp;
    }

    public void setCurMp(String curMp) {
        this.CUR_MP = curMp;
    }

    public void setCaMp(String caMp) {
        this.CA_MP = caMp;
    }

    public void setLoin(boolean loin) {
        isLoin = loin;
    }

    public void setFailId(String failId) {
        this.FAILEID = failId;
    }

    public void setFailMsg(String failMsg) {
        this.FAILEMSG = failMsg;
    }

    public void setLoginAc(String loginAc) {
        this.loginAC = ByteTextUtils.stringToBytes(loginAc);
    }

    public void setLoginBid(String loginBid) {
        this.loginBID = ByteTextUtils.stringToBytes(loginBid);
    }

    /**
     * 設定帳號可取得CA狀態
     * <br/><br/>
     * true = 可以
     * <br/><br/>
     * false = 無法正常取得CA
     */
    public void setSkisCanGetCa(boolean skisCanGetCa) {
        isSKISCanGetCA = skisCanGetCa;
    }

    public boolean isSKISCanGetCA() {
        return isSKISCanGetCA;
    }

    /**
     * 將所有細項資料的字串以換行串接
     *
     * @param returnStr
     * @return
     */
    public String joinDetailStrings(String returnStr) {
        // Each account's toDetailString(returnStr) is followed by "\r\n", the last one included,
        // and null groups are skipped. The order follows the map's iteration order and is not
        // sorted. With no accounts the result is "".
        StringBuilder destString = new StringBuilder();
        for (Map.Entry<Integer, List<UserDetailInfo>> entry : mUserInfoGroup.entrySet()) {
            List<UserDetailInfo> details = entry.getValue();
            if (details != null) {
                for (UserDetailInfo userDetailInfo : details) {
                    destString.append(userDetailInfo.toDetailString(returnStr));
                    destString.append("\r\n");
                }
            }
        }
        return destString.toString();
    }

    /**
     * 取得該類別的詳細資料
     *
     * @return 詳細資料
     */
    public List<UserDetailInfo> getDetailList(int detailType) {
        // For a key that exists, returns the stored list itself, so changes to the result change
        // the group, and a key mapped to null returns null. A missing key other than 4 returns a
        // new empty list that is not stored.
        List<UserDetailInfo> userDetailInfo = new ArrayList<>();

        if (mUserInfoGroup.containsKey(detailType)) { // 類別是有存在的
            userDetailInfo = mUserInfoGroup.get(detailType);
        } else { // 找不到的組別, 直接回傳初始為空的集合
            // Type 4 is never a stored key. It is built fresh as the visible stock accounts
            // followed by the visible futures accounts, so hidden ones are left out here, unlike
            // the stored groups above.
            if (detailType == 4) {
                List<UserDetailInfo> tmp;
                boolean stkHasDetail = mUserInfoGroup.containsKey(0);
                boolean futHasDetail = mUserInfoGroup.containsKey(1);

                if (stkHasDetail || futHasDetail) {
                    List<UserDetailInfo> stkDetail = mUserInfoGroup.get(0);
                    List<UserDetailInfo> futDetail = mUserInfoGroup.get(1);
                    if (stkDetail != null) {
                        tmp = stkDetail;
                        for (UserDetailInfo detail : tmp) {
                            if (!detail.isHidden()) {
                                userDetailInfo.add(detail);
                            }
                        }
                    }

                    if (futDetail != null) {
                        tmp = futDetail;
                        for (UserDetailInfo detail : tmp) {
                            if (!detail.isHidden()) {
                                userDetailInfo.add(detail);
                            }
                        }
                    }
                }
            }
        }

        return userDetailInfo;
    }

    /**
     * 該類別中未隱藏的帳號
     *
     * @return 未隱藏的帳號
     */
    public List<UserDetailInfo> getVisibleDetails(int detailType) {
        // Always returns a new list and never null; hidden accounts are left out. For example,
        // stock [A, B hidden] and futures [C] give [A, C] for type 4, and [A] for type 0.
        List<UserDetailInfo> userDetailInfo = new ArrayList<>();
        List<UserDetailInfo> list;
        if (detailType != 4) {

            if (mUserInfoGroup.containsKey(detailType)) {
                list = mUserInfoGroup.get(detailType);
                if (list == null) {
                    return userDetailInfo;
                }

                for (UserDetailInfo detail : list) {
                    if (!detail.isHidden()) {
                        userDetailInfo.add(detail);
                    }
                }
            }
        } else {

            boolean stkHasDetail = mUserInfoGroup.containsKey(0);
            boolean futHasDetail = mUserInfoGroup.containsKey(1);

            if (stkHasDetail || futHasDetail) {
                List<UserDetailInfo> stkDetail = mUserInfoGroup.get(0);
                List<UserDetailInfo> futDetail = mUserInfoGroup.get(1);
                if (stkDetail != null) {
                    for (UserDetailInfo detail : stkDetail) {
                        if (!detail.isHidden()) {
                            userDetailInfo.add(detail);
                        }
                    }
                }

                if (futDetail != null) {
                    for (UserDetailInfo detail : futDetail) {
                        if (!detail.isHidden()) {
                            userDetailInfo.add(detail);
                        }
                    }
                }
            }
        }

        return userDetailInfo;
    }

    /**
     * 所有未隱藏的帳號, 不含一般類別
     *
     * @return 所有的帳號
     */
    public List<UserDetailInfo> getAllDetailsExceptGeneral() {
        List<UserDetailInfo> list = new ArrayList<>();


        // Walks types 0 to 7 in ascending order, skipping 4 so stock and futures accounts are not
        // added twice. Group 5 is included. The result is not sorted.
        for (int i = 0; i < 8; i++) {
            if (i == 4) { // do not consider general group
                continue;
            }

            List<UserDetailInfo> detail = getVisibleDetails(i);
            list.addAll(detail);
        }

        return list;
    }

    /**
     * 檢查細項資料是否有相同的子帳號
     * 提供: for all detailType
     */
    private boolean containsDetailNamed(List<UserDetailInfo> detailInfoList, String name) {
        // Compares only sub-account codes and ignores case, so "ab" matches a stored "AB". A null
        // or empty list gives false.
        if (detailInfoList == null || detailInfoList.isEmpty()) {
            return false;
        }

        for (UserDetailInfo detail : detailInfoList) {
            if (detail.getSubAccountCode().equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty name is never matched. Type -1 searches every group, hidden accounts included.
     * Other types go through hasDetails first, so types 4 and 5 always give false.
     */
    public boolean hasDetailNamed(String name, int detailType) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        List<UserDetailInfo> details;
        if (detailType == -1) { // dose not consider any detailType
            details = getAllDetails();
        } else {
            details = hasDetails(detailType) ? getDetailList(detailType) : null;
        }
        return containsDetailNamed(details, name);
    }

    public String getDetailDisplayText(int detailType) {
        // Uses the current account of that type, which getDetailForType may fill lazily. The name
        // is passed only when ACCInfo says user names are shown; otherwise "" is passed.
        return getDetailForType(detailType).getDisplayText(ACCInfo.getInstance().isShowUserName() ? getDisplayName() : "");
    }

    /**
     * 獲取顯示的姓名遮罩處理
     *
     * @return String 對應的姓名
     */
    public String getDisplayName() {
        if (ACCInfo.getInstance().isMaskName()) {
            return getMaskedName();
        } else {
            return NameTest;
        }
    }

    public String getMaskedName() {
        // Keeps the first and last characters and replaces each middle one with hiddenString. For
        // example, with the default mark "ABCD" becomes "A" + two marks + "D", "AB" becomes "A" +
        // one mark, and a one-character name is returned unchanged.
        String maskedName = NameTest.trim();

        ACCInfo.getInstance();
        String hiddenString = ACCInfo.getString("hiddenMiddleNameStr", "Ｏ");
        try {
            if (maskedName.length() > 2) {
                String okStr = maskedName.substring(0, 1);
                for (int i = 0; i < maskedName.length() - 2; i++) {
                    okStr += hiddenString;
                }
                maskedName = okStr + maskedName.substring(maskedName.length() - 1);
            } else if (maskedName.length() == 2) {
                maskedName = maskedName.substring(0, 1) + hiddenString;
            }
            // 名字只有一個字時，不做遮罩
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maskedName;
    }

    private String[] getUDIShowNames() {
        // Recreated when null, for instance after reading a stream that did not hold this field,
        // so setUDIShowName can always index into it.
        if (currentUDIShowName == null) {
            currentUDIShowName = new String[8];
        }

        return currentUDIShowName;
    }

    public void setUDIShowName(int detailType, String str) {
        // detailType must be 0 to 7, the length of the array.
        getUDIShowNames()[detailType] = str;
    }

    /**
     * When ACCInfo says invest codes are shown, the label is investCode-subAccountCode, such as
     * "X9-01". Otherwise it is accountCode-subAccountCode, such as "1234567-01".
     */
    public void setUDIShowNameFor(int UDIType, String accountCode, String subAccountCode, String investCode) {
        String name;
        if (ACCInfo.getInstance().isShowInvestCode()) {
            name = investCode + "-" + subAccountCode;
        } else {
            name = accountCode + "-" + subAccountCode;
        }
        setUDIShowName(UDIType, name);
    }

    public List<UserDetailInfo> getDetailsOfType(int detailType) {
        // Never returns null; a missing group becomes an empty list at the end. Type 4 here
        // includes hidden stock and futures accounts, unlike getDetailList(4). Any value outside 0
        // to 7, such as -1, returns every account, sorted.
        List<UserDetailInfo> detailInfo = new ArrayList<>();
        switch (detailType) {
            case 0:
                detailInfo = getStkDetails();
                break;
            case 1:
                detailInfo = getFutDetails();
                break;
            case 2:
                detailInfo = getOsbDetails();
                break;
            case 3:
                detailInfo = getOsFutDetails();
                break;
            case 4:
                detailInfo = getStkAndFutDetails();
                break;
            case 5:
                detailInfo = getOtherDetails();
                break;
            case 6:
                detailInfo = getFundDetails();
                break;
            case 7:
                detailInfo = mUserInfoGroup.get(detailType);
                break;
            default:
                // case ALL_DETAILS: depends on user info group
                detailInfo = getAllDetails();
                break;
        }

        if (detailInfo == null) {
            detailInfo = new ArrayList<>();
        }
        return detailInfo;
    }

    /**
     * Scans the accounts in stored order and returns the first non-empty name, or "" when there is
     * none. For type 4 only visible accounts are scanned.
     */
    public String getFirstNonEmptyName(int detailType) {
        for (UserDetailInfo detail : getDetailList(detailType)) {
            if (!TextUtils.isEmpty(detail.getName())) {
                return detail.getName();
            }
        }

        return "";
    }

    /**
     * 取得所有證券相關帳號,不包含期貨
     *
     * @return 所有證券帳號
     */
    public List<UserDetailInfo> getStkDetails() {
        // Returns the stored list itself, or null if the group was never created. The other typed
        // group getters below work the same way.
        return mUserInfoGroup.get(0);
    }

    /**
     * 取得所有國內期貨相關帳號
     *
     * @return 所有期貨帳號
     */
    public List<UserDetailInfo> getFutDetails() {
        return mUserInfoGroup.get(1);
    }

    /**
     * 取得所有海外期貨相關帳號
     *
     * @return 所有海外期貨帳號
     */
    public List<UserDetailInfo> getOsFutDetails() {
        return mUserInfoGroup.get(3);
    }

    /**
     * 取得海外證券相關帳號
     *
     * @return 取得所有海外證券相關帳號
     */
    public List<UserDetailInfo> getOsbDetails() {
        return mUserInfoGroup.get(2);
    }

    /**
     * 取得基金帳號
     *
     * @return 所有基金帳號
     */
    public List<UserDetailInfo> getFundDetails() {
        return mUserInfoGroup.get(6);
    }

    /**
     * 取得其他類別帳號
     *
     * @return 其他類別帳號
     */
    public List<UserDetailInfo> getOtherDetails() {
        return mUserInfoGroup.get(5);
    }

    /**
     * 所有帳號
     *
     * @return 所有詳細資訊
     */
    public List<UserDetailInfo> getAllDetails() {
        // The sort puts the result in one order however the groups were filled. isSameAccountSet
        // depends on this when it compares two users' accounts pair by pair.
        List<UserDetailInfo> detailInfo = new ArrayList<UserDetailInfo>();

        for (Map.Entry<Integer, List<UserDetailInfo>> entry : mUserInfoGroup.entrySet()) {
            if (mUserInfoGroup.containsKey(entry.getKey())) { // 類別是有存在的
                List<UserDetailInfo> detail = mUserInfoGroup.get(entry.getKey());
                if (detail != null && !detail.isEmpty()) {
                    detailInfo.addAll(mUserInfoGroup.get(entry.getKey()));
                }
            } else { // 找不到的組別, 則略過
                continue;
            }
        }

        Collections.sort(detailInfo);
        return detailInfo;
    }

    public List<UserDetailInfo> getStkAndFutDetails() {
        // A new list with stock accounts first, then futures accounts, hidden ones included.
        List<UserDetailInfo> list = new ArrayList<>();

        List<UserDetailInfo> tmp = mUserInfoGroup.get(0);
        if (tmp != null && !tmp.isEmpty()) {
            list.addAll(tmp);
        }
        tmp = mUserInfoGroup.get(1);
        if (tmp != null && !tmp.isEmpty()) {
            list.addAll(tmp);
        }
        return list;
    }

    /**
     * 取得詳細帳號資訊的組別
     *
     * @return 有詳細資訊的集合
     */
    public List<UserDetailInfo> getDetailGroup(int detailTypeKey) {
        // Raw access to the group map: it gives null for a missing key and for 4, and the stored
        // list itself otherwise.
        return mUserInfoGroup.get(detailTypeKey);
    }

    /**
     * 取得該類別目前選取的索引
     */
    public int getSelectedIndex(int detailType) {
        // Types 4 and 5, and any other value, report 0.
        switch (detailType) {
            case 0:
                return selectSCIndex;
            case 1:
                return selectFCIndex;
            case 2:
                return selectGCIndex;
            case 3:
                return selectECIndex;
            case 6:
                return selectICIndex;
            case 7:
                return selectTrustAccountIndex;
        }
        return 0;
    }

    public UserDetailInfo getDetailForType(int detailType) {
        // Any type outside 0 to 7 returns null. Several of the delegated getters fill an empty
        // currentUDI slot as a side effect.
        UserDetailInfo detail = null;
        switch (detailType) {
            case 0:
                detail = getStkDetail();
                break;
            case 1:
                detail = getFutDetail();
                break;
            case 2:
                detail = getOsbDetail();
                break;
            case 3:
                detail = getOsFutDetail();
                break;
            case 6:
                detail = getFundDetail();
                break;
            case 5:
                detail = getOtherDetail();
                break;
            case 7:
                detail = getTrustDetail();
                break;
            case 4:
                detail = getGeneralDetail();
                break;
        }
        return detail;
    }

    /***
     * 注意！ selectIndex, currentUDI 兩個其實是同樣的資料,又沒有以統一方法去控制同步
     * 如果以 type 為 4 則不做任何操作
     * @param type
     * @param index
     */
    private void setSelectedIndexDispatch(int type, int index) {
        switch (type) {
            case 0:
                setSelectedStkIndexVisible(index);
                break;
            case 1:
                setSelectedFutIndexVisible(index);
                break;
            case 2:
                setSelectedOsbIndexVisible(index);
                break;
            case 3:
                setSelectedOsFutIndexVisible(index);
                break;
            case 6:
                setSelectedFundIndexVisible(index);
                break;
            case 7:
                setSelectedTrustIndex(index);
                break;
        }
    }

    /**
     * Selects, by full-list position, the first non-hidden account of the type. For example, stock
     * [A hidden, B] gives selectSCIndex 1 and currentUDI[0] = B. An empty group, or one where
     * every account is hidden, leaves the selection unchanged.
     */
    private void selectFirstValid(int type) {
        boolean isAvailable = false;
        switch (type) {
            case 0:
                isAvailable = hasStkDetails();
                break;
            case 1:
                isAvailable = hasFutDetails();
                break;
            case 2:
                isAvailable = hasOsbDetails();
                break;
            case 3:
                isAvailable = hasOsFutDetails();
                break;
            case 6:
                isAvailable = hasFundDetails();
                break;
            case 7:
                isAvailable = hasTrustDetails();
                break;
        }

        if (isAvailable) {
            int pos = findFirstValidIndex(type);
            if (pos != -1) {
                // The full-list setters are used here because pos was counted in the stored list,
                // which includes hidden accounts.
                switch (type) {
                    case 0:
                        setSelectedStkIndex(pos);
                        break;
                    case 1:
                        setSelectedFutIndex(pos);
                        break;
                    case 2:
                        setSelectedOsbIndex(pos);
                        break;
                    case 3:
                        setSelectedOsFutIndex(pos);
                        break;
                    case 6:
                        setSelectedFundIndex(pos);
                        break;
                    case 7:
                        setSelectedTrustIndex(pos);
                        break;
                }
            }
        }
    }

    private int findFirstValidIndex(int type) {

        // For the types that selectFirstValid passes, this is the stored group. Returns the
        // position of the first non-hidden account, or -1.
        List<UserDetailInfo> list = getDetailList(type);

        if (!list.isEmpty()) {
            int size = list.size();

            for (int j = 0; j < size; j++) {
                if (!list.get(j).isHidden()) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Group 5 has no selection index and is skipped. currentType is not changed.
     */
    public void updateAllSelections() {
        selectFirstValid(0);
        selectFirstValid(1);
        selectFirstValid(2);
        selectFirstValid(3);
        selectFirstValid(6);
        selectFirstValid(7);
    }

    /**
     * 存入詳細資訊
     */
    public void addDetail(UserDetailInfo detail) {
        int group;
        if (detail.getTypeCode().toUpperCase().equals("S")) {
            group = 0;
        } else if (detail.getTypeCode().toUpperCase().equals("F")) {
            group = 1;
        } else if (detail.getTypeCode().toUpperCase().equals("G")) {
            group = 2;
        } else if (detail.getTypeCode().toUpperCase().equals("E")) {
            group = 3;
        } else if (detail.getTypeCode().toUpperCase().equals("I")) {
            group = 6;
        } else if (detail.getTypeCode().toUpperCase().equals("T")) {
            group = 7;
        } else {
            group = 5;
        }

        // 確認是否有細項資料的大類別集合, 若還沒初始化則給予初始狀態
        if (mUserInfoGroup.get(group) == null) {
            List<UserDetailInfo> uds = new ArrayList<UserDetailInfo>();
            mUserInfoGroup.put(group, uds);
        }

        // Appends without checking for duplicates, so adding the same account twice stores it
        // twice.
        mUserInfoGroup.get(group).add(detail);
    }

    /**
     * 取得目前類別的詳細帳號資訊
     *
     * @return
     */
    public UserDetailInfo getCurrentDetail() {
        // Follows whichever type setCurrentDetailOfType or syncCurrentDetails last made current.
        return getDetailForType(currentType);
    }

    public UserDetailInfo getStkDetail() {
        // A slot that is already set wins, even if that account has since been hidden or removed
        // from the group.
        UserDetailInfo tmp = currentUDI[0];
        if (tmp != null) {
            return tmp;
        }

        if (hasStkDetails()) {
            // Fills the empty slot from the visible list at the stored index, so later calls
            // return from the slot above.
            setSelectedStkIndexVisible(selectSCIndex);
            return getStkDetails().get(0);
        }

        return null;
    }

    /**
     * index is a position in the full list, hidden accounts included, and must be inside it. An
     * empty list clears the slot. For stock [A hidden, B], index 0 selects A here but B through
     * setSelectedStkIndexVisible.
     */
    public void setSelectedStkIndex(int index) {
        selectSCIndex = index;
        List<UserDetailInfo> list = getStkDetails();
        currentUDI[0] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * index counts only non-hidden accounts, matching what setCurrentDetail computes. It must be
     * smaller than the visible count unless that list is empty.
     */
    public void setSelectedStkIndexVisible(int index) {
        selectSCIndex = index;
        List<UserDetailInfo> list = getVisibleDetails(0);
        currentUDI[0] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * Same pattern as getStkDetail: the slot first, then a lazy fill from the visible OSB list at
     * selectGCIndex.
     */
    public UserDetailInfo getOsbDetail() {
        UserDetailInfo udi = currentUDI[2];
        if (udi != null) {
            return udi;
        }

        if (hasOsbDetails()) {
            setSelectedOsbIndexVisible(selectGCIndex);
            return getOsbDetails().get(0);
        }

        return null;
    }

    /**
     * Full-list position, as selectFirstValid computes it; the Visible variant below counts only
     * non-hidden OSB accounts.
     */
    public void setSelectedOsbIndex(int index) {
        selectGCIndex = index;
        List<UserDetailInfo> list = getOsbDetails();
        currentUDI[2] = list.isEmpty() ? null : list.get(index);
    }

    public void setSelectedOsbIndexVisible(int index) {
        selectGCIndex = index;
        List<UserDetailInfo> list = getVisibleDetails(2);
        currentUDI[2] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * Same pattern as getStkDetail: the slot first, then a lazy fill from the visible futures list
     * at selectFCIndex.
     */
    public UserDetailInfo getFutDetail() {
        UserDetailInfo tmp = currentUDI[1];
        if (tmp != null) {
            return tmp;
        }

        if (hasFutDetails()) {
            setSelectedFutIndexVisible(selectFCIndex);
            return getFutDetails().get(0);
        }

        return null;
    }

    public void setSelectedFutIndex(int index) {
        selectFCIndex = index;
        List<UserDetailInfo> list = getFutDetails();
        currentUDI[1] = list.isEmpty() ? null : list.get(index);
    }

    public void setSelectedFutIndexVisible(int index) {
        selectFCIndex = index;
        List<UserDetailInfo> list = getVisibleDetails(1);
        currentUDI[1] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * Same pattern as getStkDetail: the slot first, then a lazy fill from the visible overseas
     * futures list at selectECIndex.
     */
    public UserDetailInfo getOsFutDetail() {
        UserDetailInfo tmp = currentUDI[3];
        if (tmp != null) {
            return tmp;
        }

        if (hasOsFutDetails()) {
            setSelectedOsFutIndexVisible(selectECIndex);
            return getOsFutDetails().get(0);
        }

        return null;
    }

    public void setSelectedOsFutIndex(int index) {
        selectECIndex = index;
        List<UserDetailInfo> list = getOsFutDetails();
        currentUDI[3] = list.isEmpty() ? null : list.get(index);
    }

    public void setSelectedOsFutIndexVisible(int index) {
        selectECIndex = index;
        List<UserDetailInfo> list = getVisibleDetails(3);
        currentUDI[3] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * No lazy fill here. With an empty slot it returns the first stored account of group 5 each
     * time, or null.
     */
    public UserDetailInfo getOtherDetail() {
        UserDetailInfo tmp = currentUDI[5];
        if (tmp != null) {
            return tmp;
        }

        return hasOtherDetail(null) ? getOtherDetails().get(0) : null;
    }

    public boolean hasStkDetails() {
        List<UserDetailInfo> userDetailInfos = getStkDetails();

        return userDetailInfos != null && !userDetailInfos.isEmpty();
    }

    public boolean hasFutDetails() {
        List<UserDetailInfo> userDetailInfos = getFutDetails();

        return userDetailInfos != null && !userDetailInfos.isEmpty();
    }

    public boolean hasOsbDetails() {
        List<UserDetailInfo> userDetailInfos = getOsbDetails();

        return userDetailInfos != null && !userDetailInfos.isEmpty();
    }

    public boolean hasOsFutDetails() {
        List<UserDetailInfo> userDetailInfos = getOsFutDetails();

        return userDetailInfos != null && !userDetailInfos.isEmpty();
    }

    /**
     * A null or empty tk only checks that group 5 has accounts. Otherwise it looks for an exact,
     * case-sensitive type code, so a stored "x" does not match "X", unlike addDetail's upper-cased
     * comparison.
     */
    public boolean hasOtherDetail(String tk) {
        List<UserDetailInfo> userDetailInfos = getOtherDetails();

        if (TextUtils.isEmpty(tk)) {
            return userDetailInfos != null && !userDetailInfos.isEmpty();
        }

        boolean hasTk = false;
        for (UserDetailInfo detail : userDetailInfos) {
            hasTk = detail.getTypeCode().equals(tk);
            if (hasTk) {
                break;
            }
        }

        return hasTk;
    }

    public boolean hasFundDetails() {
        List<UserDetailInfo> tmp;
        tmp = getFundDetails();
        if (tmp != null && !tmp.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * 取得信託帳號
     *
     * @return UserDetailInfo
     */
    public UserDetailInfo getTrustDetail() {
        // No lazy fill. An empty slot gives the first stored trust account, hidden or not, or null
        // when the group is missing or empty.
        UserDetailInfo tmp = currentUDI[7];
        if (tmp != null) {
            return tmp;
        }

        if (hasTrustDetails()) {
            return mUserInfoGroup.get(7).get(0);
        }

        return null;
    }

    /**
     * Unlike the other full-list setters, a missing trust group also clears the slot instead of
     * throwing.
     */
    public void setSelectedTrustIndex(int index) {
        selectTrustAccountIndex = index;
        List<UserDetailInfo> list = mUserInfoGroup.get(7);
        currentUDI[7] = list == null || list.isEmpty() ? null : list.get(index);
    }

    public boolean hasTrustDetails() {
        List<UserDetailInfo> tmp = mUserInfoGroup.get(7);
        return tmp != null && !tmp.isEmpty();
    }

    /**
     * Slot 4 is used only when set. Otherwise the stock then futures current account is returned,
     * and getStkDetail or getFutDetail may fill its own slot along the way.
     */
    public UserDetailInfo getGeneralDetail() {
        UserDetailInfo tmp = currentUDI[4];
        if (tmp != null) {
            return tmp;
        }

        if (hasStkDetails()) {
            return getStkDetail();
        } else if (hasFutDetails()) {
            return getFutDetail();
        }

        return null;
    }

    public UserDetailInfo getDefaultDetail() {
        // Returns the first current account found in the order stock, futures, OSB, overseas
        // futures, general, other, fund, trust. The earlier getters may fill slots 0 to 3 even
        // when a later type ends up being returned.
        UserDetailInfo udi = getStkDetail();
        if (udi == null) {
            udi = getFutDetail();
        }
        if (udi == null) {
            udi = getOsbDetail();
        }
        if (udi == null) {
            udi = getOsFutDetail();
        }
        if (udi == null) {
            udi = getGeneralDetail();
        }
        if (udi == null) {
            udi = getOtherDetail();
        }
        if (udi == null) {
            udi = getFundDetail();
        }
        if (udi == null) {
            udi = getTrustDetail();
        }
        return udi;
    }


    public UserDetailInfo getFundDetail() {
        // No lazy fill. An empty slot gives the first stored fund account, or null.
        UserDetailInfo tmp = currentUDI[6];
        if (tmp != null) {
            return tmp;
        }

        if (hasFundDetails()) {
            return getFundDetails().get(0);
        }

        return null;
    }

    /**
     * Full-list position; selectICIndex is the index that getSelectedIndex reports for type 6.
     */
    public void setSelectedFundIndex(int index) {
        selectICIndex = index;
        List<UserDetailInfo> list = getFundDetails();
        currentUDI[6] = list.isEmpty() ? null : list.get(index);
    }

    public void setSelectedFundIndexVisible(int index) {
        selectICIndex = index;
        List<UserDetailInfo> list = getVisibleDetails(6);
        currentUDI[6] = list.isEmpty() ? null : list.get(index);
    }

    public boolean isSameAccountSet(UserInfo u) {
        // True only when both decoded ids, both keys and both sorted account lists agree. Accounts
        // are compared pair by pair on type code, account code and sub-account code only, so
        // hidden flags and names are ignored.
        if (u == null) {
            return false;
        }

        if (!u.getId().equals(getId())) {
            return false;
        }

        if (!getKey().equals(u.getKey())) {
            return false;
        }

        // getAllDetails sorts both lists, so the order in which accounts were added does not
        // affect the pairwise comparison.
        List<UserDetailInfo> udis1 = u.getAllDetails();
        List<UserDetailInfo> udis2 = getAllDetails();

        if (udis1.size() != udis2.size()) {
            return false;
        }

        for (int i = 0, j = udis2.size(); i < j; i++) {
            UserDetailInfo udi1 = udis1.get(i);
            UserDetailInfo udi2 = udis2.get(i);
            if (!udi1.getTypeCode().equals(udi2.getTypeCode())) {
                return false;
            }

            if (!udi1.getAccountCode().equals(udi2.getAccountCode())) {
                return false;
            }

            if (!udi1.getSubAccountCode().equals(udi2.getSubAccountCode())) {
                return false;
            }
        }

        return true;
    }

    public boolean isCapAp() {
        // Requires ACCInfo's product code to equal "CAP" and the decoded id to contain "AP".
        return ACCInfo.getInstance().getProductCode().equals("CAP") && getId().contains("AP");
    }

    /**
     * The id is written decoded and MP is written through StringEncoder. "accounts" is always
     * present; types with no entries are omitted because toJsonArray returns null for them. On
     * JSONException, whatever was filled so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", getId());
            Object secretive;
            StringEncoder encoder = new StringEncoder();
            secretive = encoder.encode(MP);
            jsonObject.putOpt("pwd", secretive);

            JSONObject accounts = new JSONObject();
            // With no accounts in any group, "accounts" stays an empty object.
            if (!hasNoDetails()) {
                JSONArray stk = toJsonArray(0);
                JSONArray fut = toJsonArray(1);
                JSONArray osb = toJsonArray(2);
                JSONArray osf = toJsonArray(3);
                JSONArray fund = toJsonArray(6);
                toJsonArray(7);
                if (stk != null) {
                    accounts.put("STK", stk);
                }
                if (fut != null) {
                    accounts.put("FUT", fut);
                }
                if (osb != null) {
                    accounts.put("OSB", osb);
                }
                if (fund != null) {
                    accounts.put("FUND", fund);
                }
                if (osf != null) {
                    accounts.put("OSFUT", osf);
                }
            }
            jsonObject.put("accounts", accounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONArray toJsonArray(int type) {
        // Returns null when the list is null or empty. Otherwise it returns an array of each
        // account's getAccountId, skipping null entries and empty ids, so it can be empty. For
        // example, ids "A1" and "" give ["A1"]. Type 4 uses only visible stock and futures
        // accounts.
        List<UserDetailInfo> detailInfoList = getDetailList(type);
        JSONArray array = null;
        if (detailInfoList != null && detailInfoList.size() > 0) {
            array = new JSONArray();
            for (int i = 0, j = detailInfoList.size(); i < j; i++) {
                UserDetailInfo detail = detailInfoList.get(i);
                if (detail != null) {
                    String id = detail.getAccountId();
                    if (!TextUtils.isEmpty(id)) {
                        array.put(id);
                    }
                }
            }
        }
        return array;
    }

    /** The stock list in front is a custom list. */
    public static boolean isCustomList;
    /** The stock account, the customer's id and the account type, as the cloud sync sends them. */
    public String getAccount() {
        // Uses the current stock account, which may be filled lazily, and returns "" when there is
        // none.
        UserDetailInfo detail = getStkDetail();
        return detail == null ? "" : detail.getAccount();
    }

    public String getCustomerNo() {
        // Returns the decoded personal id.
        return getPersonalId();
    }

    public String getCustomerType() {
        // The type code of the current stock account, or "" when there is none.
        UserDetailInfo detail = getStkDetail();
        return detail == null ? "" : detail.getTypeCode();
    }

    /** Every account of the user, all types together. */
    public List<UserDetailInfo> getDetailList() {
        // Unlike getAllDetails, this is not sorted; hidden accounts and group 5 are included. The
        // order follows the map's iteration order.
        List<UserDetailInfo> all = new ArrayList<>();
        for (List<UserDetailInfo> details : mUserInfoGroup.values())
            if (details != null)
                all.addAll(details);
        return all;
    }

    public String getLoginToken() {
        return TOKEN;
    }
}
