/*
 * Derives build-type flags and the service URLs the app calls. The flags are computed once, when
 * the class loads, by comparing Defaults.defaultUserType against the BuildType constants. Every
 * URL getter either calls host() with a fixed scheme and host and appends a path, or appends a
 * path to getWebBaseUrl(), which itself goes through host(). A single system property therefore
 * redirects all of them at once. Because host() reads the property on each call, nothing is
 * cached, and the property may be set at any time before a URL is built.
 */
package e.a.a.a.config;

import app.cloud.mobile.base.core.config.BaseConfig;
import app.databinding.Defaults;

/**
 * 애플리케이션 configuration.
 */
public class AppConfig extends BaseConfig {

    /**
     * Build variants. The label is a text tag for each variant and is shared by QA and PRE_USER;
     * it plays no part in the is* flags below, which compare constants by identity.
     */
    public enum BuildType {
        DEV("DEV"),
        QA("QA"),
        /**
         * PRE_USER carries the QA label but is a distinct constant, so with it isDev, isQa, isUser
         * and isRelease are all false.
         */
        PRE_USER("QA"),
        USER("RELEASE");

        public final String label;

        BuildType(String label) {
            this.label = label;
        }
    }

    /** 개발 버전 여부. */
    public static final boolean isDev = BuildType.DEV == Defaults.defaultUserType;
    /** QA 버전 여부. */
    public static final boolean isQa = BuildType.QA == Defaults.defaultUserType;
    /** 사용자용 프로덕션 버전 여부. */
    public static final boolean isUser = BuildType.USER == Defaults.defaultUserType;

    /** 프로덕션 버전 여부. */
    public static final boolean isRelease = isUser;

    // ********************************************************************************
    // Server URLs
    // ********************************************************************************

    /**
     * The system property that points every server address at one replacement server (README),
     * e.g. http://127.0.0.1:8080; unset or empty, the given addresses stay.
     */
    public static final String SERVER_PROPERTY = "cloud.server";

    /** The given scheme and host, or the replacement server's when SERVER_PROPERTY is set. */
    public static String host(String given) {
        // Read on every call rather than cached, so changing the property later changes the URLs
        // built afterwards.
        String server = System.getProperty(SERVER_PROPERTY);
        // Null and empty both fall back to the given value. The replacement supplies only the
        // scheme and host, and each getter's path is still appended; for example, a property value
        // S makes getStoryApiUrl() return S + "/v2.0/".
        return server == null || server.isEmpty() ? given : server;
    }

    /**
     * Base for all the web-page getters below; they inherit any override through this call.
     */
    public static String getWebBaseUrl() {
        return host("https://www.mediabox.example");
    }

    /** 단축 링크 URL. */
    public static String getShortLinkUrl() {
        // Appends a fixed path with no trailing slash, unlike the API-version getters, which end
        // in a slash.
        return host("https://sl.svcgate.example") + "/s/l";
    }

    public static String getStoryApiUrl() {
        return host("https://story.mediabox.example") + "/v2.0/";
    }

    public static String getGatewayUrl() {
        return host("https://api-mktt.svcgate.example") + "/gateway/v1/";
    }

    public static String getSearchGatewayUrl() {
        // Same path as getStoryApiUrl(), so when the property is set the two getters return
        // identical strings.
        return host("https://search-gw.mediabox.example") + "/v2.0/";
    }

    public static String getCapacityResultUrl() {
        return getWebBaseUrl() + "/mobile/account/capacity/result.do";
    }

    public static String getCapacityUpgradeUrl() {
        return getWebBaseUrl() + "/mobile/account/capacity/upgrade.do";
    }

    public static String getCapacityWithPaymentUrl() {
        return getWebBaseUrl() + "/account/capacityWithPayment.do";
    }

    public static String getHelpUrl() {
        return getWebBaseUrl() + "/mobile/info/help.do";
    }

    public static String getInquiryUrl() {
        return getWebBaseUrl() + "/info/inquiry.do";
    }

    /**
     * 문의하기
     */
    public static String getInquiryInfoUrl() {
        return getWebBaseUrl() + "/mobile/info/inquiry.do";
    }

    public static String getInfoSearchUrl() {
        return getWebBaseUrl() + "/mobile/info/search.do";
    }

    /**
     * 리뷰 요청 팝업.
     */
    public static String getReviewRequestUrl() { return getWebBaseUrl() + "/etc/popup/review_request.do"; }


    /**
     * 재약관 동의 메인 주소
     */
    public static String getReagreeMainUrl() {
        return getWebBaseUrl() + "/mobile/terms/reagree/main.do";
    }

    /**
     * 재약관 동의 팝업(갤러리 탭)
     */
    public static String getGalleryTabReagreeUrl() {
        return getWebBaseUrl() + "/mobile/terms/reagree/gallery_tab.do";
    }

    /**
     * 재약관 동의 팝업(스토리 탭)
     */
    public static String getStoryTabReagreeUrl() {
        return getWebBaseUrl() + "/mobile/terms/reagree/story_tab.do";
    }


    public static String getNoticeListUrl() {
        return getWebBaseUrl() + "/mobile/notice/list.do";
    }

    public static String getPrivacyUrl() {
        return getWebBaseUrl() + "/mobile/terms/privacy.do";
    }

    public static String getTermsRlc13Url() {
        return getWebBaseUrl() + "/mobile/terms/rlc/13.do";
    }

    public static String getOpenSourceUrl() {
        return getWebBaseUrl() + "/mobile/terms/opensource.do";
    }

    public static String getTermsRlc11Url() {
        return getWebBaseUrl() + "/mobile/terms/rlc/11.do";
    }

    public static String getTermsRlc12Url() {
        return getWebBaseUrl() + "/mobile/terms/rlc/12.do";
    }

    public static String getTermsOfServiceUrl() {
        return getWebBaseUrl() + "/mobile/terms/service.do";
    }

    public static String getClientId() {
        return "YOUR_CLIENT_ID";
    }

    public static String getReleaseChannel() {
        // Only the USER build type yields "release"; DEV, QA and PRE_USER all get "release-eng".
        return isRelease ? "release" : "release-eng";
    }

    public static String getCrashLogUrl() {
        // Goes through host() too, so crash reports follow the replacement server when it is set.
        return host("https://log.svcgate.example") + "/clilog/crash";
    }

    // ==========================================================================================
    // ==========================================================================================
    // ==========================================================================================


    public static String getUserApiUrl() {
        // The API getters share one host and differ only in the path segment after /csbox/.
        return host("https://mapi.mediabox.example") + "/csbox/user";
    }

    public static String getFolderApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/folder";
    }

    public static String getClubApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/club";
    }

    public static String getPhoneApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/phone";
    }

    public static String getGalleryApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/gallery";
    }

    public static String getLinkApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/link";
    }

    public static String getShareApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/share";
    }

    public static String getSecretApiUrl() {
        return host("https://mapi.mediabox.example") + "/csbox/secret";
    }

    public static String getFolderStorageUrl() {
        // Storage getters use a separate host from the API getters but the same /csbox/ prefix,
        // with an _fs suffix on each segment; with the property set, both groups land on the one
        // server.
        return host("https://mstorage.mediabox.example") + "/csbox/folder_fs";
    }

    public static String getClubStorageUrl() {
        return host("https://mstorage.mediabox.example") + "/csbox/club_fs";
    }

    public static String getPhoneStorageUrl() {
        return host("https://mstorage.mediabox.example") + "/csbox/phone_fs";
    }

    public static String getSecretStorageUrl() {
        return host("https://mstorage.mediabox.example") + "/csbox/secret_fs";
    }

    public static String getShareStorageUrl() {
        return host("https://mstorage.mediabox.example") + "/csbox/share_fs";
    }

}
