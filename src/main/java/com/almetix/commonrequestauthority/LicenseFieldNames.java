/*
 * Describes one registration record as pairs of element name and value, such as csn with the
 * company serial or hsn with the device serial. The names match the layout that LicenseResponse
 * reads in its XML mode: a ks root holding k, rp entries chosen by their rpc child, and an rr
 * group carrying the reply flag, error and dates. Each value starts at a fixed default and can be
 * replaced through its setter, while most element names cannot.
 */
package com.almetix.commonrequestauthority;

/**
 * 
 * 注册字段
 *
 */
class LicenseFieldNames {

    /**
     * LicenseResponse writes /ks/k/rp into its XPath directly and does not read this field, so
     * setRootName does not change that query.
     */
    private String rootName = "ks";
    private String kElement = "k";
    private String bElement = "b";
    private String vElement = "v";
    /**
     * Version value paired with the v element; setVersion replaces it.
     */
    private String version = "1.0";

    private String companySnElement = "csn";
    /**
     * Default company serial, kept until setCompanySn replaces it; nothing in this class
     * interprets its contents.
     */
    private String companySn = "abcdefghijklmnopqrABCDEFGHIJKLMNOPQRstuvwxyzSTUVWXYZ0123456789+/="
            + "TKVx8+vWTKAY4SzCTIFoUW==";
    private String hardSnElement = "hsn";
    /**
     * Default device serial; in a server reply the hsn text arrives Base64-encoded and
     * LicenseResponse decodes it before LicenseManager compares it.
     */
    private String hardSn = "abcdefghij";
    private String pElement = "p";
    private String pcElement = "pc";
    /**
     * Product code and authority type start empty rather than null, so callers can concatenate or
     * compare them before any setter runs.
     */
    private String productCode = "";
    private String ptElement = "pt";
    private String productAuthorityType = "";
    private String edElement = "ed";
    /**
     * The only value field with no initializer, so getProductExpireDate returns null until
     * setProductExpireDate is called.
     */
    private String productExpireDate;
    /**
     * Names each per-product entry; LicenseResponse picks the rp whose rpc child equals the
     * requested product type and reads rt, csn and hsn from inside it.
     */
    private String rpElement = "rp";
    private String acElement = "ac";
    private String authCode = "<AUTH_CODE>";
    private String hiElement = "hi";
    private String hardInfo = "13000000000";
    private String tidElement = "tid";
    private String transactionId = "201404140213547";
    private String rpcElement = "rpc";
    /**
     * Product type matched against the rpc child when an rp entry is chosen; defaults to "1".
     */
    private String registerProductType = "1";
    private String rtElement = "rt";
    private String registerType = "1";
    private String erElement = "er";
    private String expireRegister = "0";
    /**
     * Names the reply-status group; LicenseResponse reads f as the result flag, e as Base64 error
     * text, and ed and rd as the expiry and register dates from under it.
     */
    private String rrElement = "rr";
    private String fElement = "f";
    private String flag = "";
    private String eElement = "e";
    private String error = "";
    private String etElement = "et";
    private String errorType = "1";
    private String osElement = "os";
    private String osType = "1";
    private String rdElement = "rd";
    private String registerDate = "";

    /**
     * Among the element names only rootName and rdElement have setters, while every value field
     * has one, so the other names stay fixed for the life of an instance.
     */
    public String getRootName() {
        return rootName;
    }

    public String getKElement() {
        return kElement;
    }

    public String getBElement() {
        return bElement;
    }

    public String getVElement() {
        return vElement;
    }

    public String getVersion() {
        return version;
    }

    public String getCompanySnElement() {
        return companySnElement;
    }

    public String getCompanySn() {
        return companySn;
    }

    public String getHardSnElement() {
        return hardSnElement;
    }

    public String getHardSn() {
        return hardSn;
    }

    public String getPElement() {
        return pElement;
    }

    public String getPcElement() {
        return pcElement;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getPtElement() {
        return ptElement;
    }

    public String getProductAuthorityType() {
        return productAuthorityType;
    }

    public String getEdElement() {
        return edElement;
    }

    public String getProductExpireDate() {
        return productExpireDate;
    }

    public String getRpElement() {
        return rpElement;
    }

    public String getAcElement() {
        return acElement;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getHiElement() {
        return hiElement;
    }

    public String getHardInfo() {
        return hardInfo;
    }

    public String getTidElement() {
        return tidElement;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRpcElement() {
        return rpcElement;
    }

    public String getRegisterProductType() {
        return registerProductType;
    }

    public String getRtElement() {
        return rtElement;
    }

    public String getRegisterType() {
        return registerType;
    }

    public String getErElement() {
        return erElement;
    }

    public String getExpireRegister() {
        return expireRegister;
    }

    public String getRrElement() {
        return rrElement;
    }

    public String getFElement() {
        return fElement;
    }

    public String getFlag() {
        return flag;
    }

    public String getEElement() {
        return eElement;
    }

    public String getError() {
        return error;
    }

    public String getEtElement() {
        return etElement;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osTypeValue) {
        this.osType = osTypeValue;
    }

    public String getOsElement() {
        return osElement;
    }

    public String getRdElement() {
        return rdElement;
    }

    /**
     * Renames the register-date element itself; the date value is set through setRegisterDate.
     */
    public void setRdElement(String registerDateName) {
        this.rdElement = registerDateName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDateValue) {
        this.registerDate = registerDateValue;
    }

    public void setRootName(String rootNewElementName) {
        this.rootName = rootNewElementName;
    }

    public void setVersion(String versionValue) {
        this.version = versionValue;
    }

    public void setCompanySn(String companySnValue) {
        this.companySn = companySnValue;
    }

    public void setHardSn(String hardSnValue) {
        this.hardSn = hardSnValue;
    }

    public void setProductCode(String productCodeValue) {
        this.productCode = productCodeValue;
    }

    public void setProductAuthorityType(String productAuthorityTypeValue) {
        this.productAuthorityType = productAuthorityTypeValue;
    }

    public void setProductExpireDate(String productExpireDateValue) {
        this.productExpireDate = productExpireDateValue;
    }

    public void setAuthCode(String authCodeValue) {
        this.authCode = authCodeValue;
    }

    public void setHardInfo(String hardInfoValue) {
        this.hardInfo = hardInfoValue;
    }

    public void setTransactionId(String transactionIdValue) {
        this.transactionId = transactionIdValue;
    }

    public void setRegisterProductType(String registerProductTypeValue) {
        this.registerProductType = registerProductTypeValue;
    }

    public void setRegisterType(String registerTypeValue) {
        this.registerType = registerTypeValue;
    }

    public void setExpireRegister(String expireRegisterValue) {
        this.expireRegister = expireRegisterValue;
    }

    public void setFlag(String flagValue) {
        this.flag = flagValue;
    }

    public void setError(String errorValue) {
        this.error = errorValue;
    }

    public void setErrorType(String errorTypeValue) {
        this.errorType = errorTypeValue;
    }

}
