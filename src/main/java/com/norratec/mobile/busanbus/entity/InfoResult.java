/*
 * Describes one row of an info and settings list, either a section header or a content entry, with
 * a Korean title and subtitle chosen from the InfoName value passed in.
 */
package com.norratec.mobile.busanbus.entity;

public class InfoResult {

    /**
     * Values that callers pass as infoType to mark header rows and content rows.
     */
    public static int INFO_TYPE_HEADER = 0;
    public static int INFO_TYPE_CONTENT = 1;

    public int infoType = 0;
    public InfoName infoNameType;
    public String infoName;
    public String infoDescription;

    public InfoResult(int infoType, InfoName infoNameType) {

        // Both strings start empty, so header rows and INFO_DEFAULT, which the switch gives no
        // description, still hold non-null text.
        this.infoName = "";
        this.infoDescription = "";

        this.infoType = infoType;
        this.infoNameType = infoNameType;

        switch (this.infoNameType){
            case INFO_GENERAL_SETTING :
                this.infoName = "기본 설정";
                this.infoDescription = "기본 설정 보기";
                break;
            case INFO_THEME_SETTING :
                this.infoName = "테마 설정";
                this.infoDescription = "테마 설정 보기";
                break;
            // Header entries get a title only; their description stays empty.
            case INFO_HEADER_INFO :
                this.infoName = "정보";
                break;
            case INFO_HEADER_SETTING :
                this.infoName = "설정";
                break;
            case INFO_APPINFO :
                this.infoName = "App 정보";
                this.infoDescription = "이 App에 대한 기본적인 정보 보기";
                break;
            case INFO_HELP :
                this.infoName = "도움말";
                this.infoDescription = "세부적인 사용방법, 숨겨진 기능 보기";
                break;
            case INFO_NOTICE :
                this.infoName = "공지사항";
                this.infoDescription = "서울 버스 Pro 의 최신 정보 보기";
                break;
            default:
                break;
        }

    }

    /**
     * Selects which row to build; the constructor assigns the texts for each constant.
     */
    public enum InfoName{
        INFO_DEFAULT,
        INFO_HEADER_INFO,
        INFO_NOTICE,
        INFO_HELP,
        INFO_APPINFO,
        INFO_HEADER_SETTING,
        INFO_GENERAL_SETTING,
        INFO_THEME_SETTING
    }

}
