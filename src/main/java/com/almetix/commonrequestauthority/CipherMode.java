/*
 * Lists four block cipher modes, each with a name and a numeric code string, and looks one up by
 * integer code.
 */
package com.almetix.commonrequestauthority;

enum CipherMode {

    ECB("ECB", "0"),
    CBC("CBC", "1"),
    CFB("CFB", "2"),
    OFB("OFB", "3");

    private String name ;
    private String code ;
    CipherMode(String name, String code){

        this.name = name;
        this.code = code;
    }

    public String getName() {

        return this.name;
    }

    public String getCode() {

        return this.code;
    }

    /**
     * Matches the decimal text of id against each code; any id outside 0 to 3 yields CBC.
     */
    public static CipherMode fromCode(int id) {

        for (CipherMode type : values()) {

            if (type.getCode().equals(String.valueOf(id))) {
                return type;
            }
        }

        return CBC;
    }
}
