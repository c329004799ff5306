package com.almetix.commonrequestauthority;

import android.util.Log;

import org.dom4j.Document;
import org.dom4j.Node;

class LicenseResponse extends RegisterUtils {

    private static final String FIELD_SEPARATOR = ";";

    /**
     * LicenseManager treats "1" as a successful registration.
     */
    private String result;

    private String errorMsg;
    /**
     * companySn and hardSn start empty while the other fields start null, and they keep those
     * starting values unless parsing reaches them.
     */
    private String companySn = "";
    private String licCode;
    private String hardSn = "";
    private String licType;
    private String regDate;
    private String expireDate;
    private String productType;

    /**
     * Decrypted plaintext of the reply, held before it is split or parsed as XML.
     */
    private String rawResponse;

    public LicenseResponse(String responceLicCode, boolean isXMLMode, String registerProductType) {
        Base64Codec base64 = new Base64Codec();
        base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
        try {
            if (isXMLMode) {
                this.rawResponse = CryptoUtils.decrypt(responceLicCode, LicenseConstants.KEY_YL, 0);
                Document document = XmlParser.getInstance().parse(rawResponse);
                // The product type goes into the XPath as it is, so "1" gives /ks/k/rp[rpc=1];
                // with no match every field keeps its starting value.
                Node node_rpc = document.selectSingleNode("/ks/k/rp[rpc=" + registerProductType + "]");
                boolean exist = node_rpc != null;
                if (exist) {
                    productType = node_rpc.selectSingleNode("rpc").getText();
                    licType = node_rpc.selectSingleNode("rt").getText();
                    companySn = node_rpc.selectSingleNode("csn").getText();
                    hardSn = node_rpc.selectSingleNode("hsn").getText();
                    hardSn = new String(Base64Codec.decode(hardSn), "utf-8");
                    // Result, error and dates come from the rr group beside the matched rp under
                    // the same k element; the error text and device serial are Base64 and are
                    // decoded as UTF-8.
                    result = node_rpc.getParent().selectSingleNode("rr/f").getText();
                    errorMsg = node_rpc.getParent().selectSingleNode("rr/e").getText();
                    errorMsg = new String(Base64Codec.decode(errorMsg), "utf-8");
                    expireDate = node_rpc.getParent().selectSingleNode("rr/ed").getText();
                    regDate = node_rpc.getParent().selectSingleNode("rr/rd").getText();
                }
            } else {
                this.rawResponse = LicenseCipher.decrypt(responceLicCode, LicenseConstants.KEY_YL);
                Log.e("wmm","responceLicCode=="+rawResponse+"=="+rawResponse);
                // The positions are result, Base64 error, company serial, license code, Base64
                // device serial, license type, register date and expiry date; missing positions
                // become empty.
                String[] params = rawResponse.split(FIELD_SEPARATOR);
                result = params.length > 0 ? params[0] : "";
                errorMsg = params.length > 1 ? new String(Base64Codec.decode(params[1])) : "";
                companySn = params.length > 2 ? params[2] : "";
                licCode = params.length > 3 ? params[3] : "";
                hardSn = params.length > 4 ? new String(Base64Codec.decode(params[4])) : "";
                licType = params.length > 5 ? params[5] : "";
                regDate = params.length > 6 ? params[6] : "";
                expireDate = params.length > 7 ? params[7] : "";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCompanySn() {
        return companySn;
    }

    public void setCompanySn(String companySn) {
        this.companySn = companySn;
    }

    public String getHardSn() {
        return hardSn;
    }

    public void setHardSn(String hardSn) {
        this.hardSn = hardSn;
    }

    /**
     * The XML mode never sets licCode, so this is null for replies parsed that way.
     */
    public String getLicCode() {
        return licCode;
    }

    public void setLicCode(String licCode) {
        this.licCode = licCode;
    }

    public String getLicType() {
        return licType;
    }

    public void setLicType(String licType) {
        this.licType = licType;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
