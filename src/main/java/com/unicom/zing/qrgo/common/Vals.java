/*
 * Collects response codes, display values and relative request paths. The paths carry no scheme or
 * host, so they only work once prefixed with a base address; as interface fields, all members are
 * implicitly public, static and final.
 */
package com.unicom.zing.qrgo.common;

public interface Vals {
    /**
     * Differs from RSP_CODE_OK ("0"): a response code of "0" does not equal "0000", so each check
     * must use the constant that matches the field it reads.
     */
    String RSP_SUCCESS = "0000";

    /**
     * Expected captcha length; an input of 5 or 7 characters does not match this size.
     */
    int CAPTCHA_SIZE = 6;
    /**
     * An ARGB colour int: the top byte 0xB0 is the alpha and the colour bytes are zero. Because
     * the top bit is set, the value is negative as a Java int (hex literals may set the sign bit),
     * so a range check that expects a positive colour would reject it.
     */
    int COLOR_HALF_TRANSPARENT_BLACK = 0xB0000000;

    // rsp codes
    String RSP_CODE_EX = "1";
    /**
     * These result codes are one-character strings from "0" to "4"; compare them with equals,
     * since they are text, not numbers.
     */
    String RSP_CODE_OK = "0";
    String RSP_CODE_AF = "2";
    String RSP_CODE_UC = "3";
    String RSP_CODE_FU = "4";

    // user source
    String USER_SOURCE_DEVELOPER = "dev";


    // URLs: Basic Query
    String CONTEXT_ROOT_LOGIN_STATUS = "query-server/user/checkLogin";

    // URLs
    String CONTEXT_ROOT_LOGOUT = "user-server/logout";
    /**
     * This path already carries the query string ?suitType=a, so any further parameter must be
     * added with & rather than a second ?.
     */
    String CONTEXT_ROOT_VERSION_UPDATE = "query-server/user/versionCheck?suitType=a";
    String CONTEXT_ROOT_VERSION_HISTORY = "xmas-ops/version/history";

    String CONTEXT_ROOT_DEVELOPER_QUERY = "user-server/dev/qryDevelopers";
    String CONTEXT_ROOT_DEVELOPER_LIST = "user-server/dev/list";
    /**
     * CONTEXT_ROOT_DEVELOPER_BIND_APPY below holds this same path, so either constant reaches the
     * same endpoint.
     */
    String CONTEXT_ROOT_DEVELOPER_BIND_APPLY = "user-server/dev/bindApply";
    String CONTEXT_ROOT_DEVELOPER_BIND = "user-server/dev/bind";

    String CONTEXT_ROOT_DEVELOPER_BIND_APPY = "user-server/dev/bindApply";

    String CONTEXT_ROOT_UPDATE_EMAIL = "xmas-user/profile/updateEmail";
    String CONTEXT_ROOT_AVATAR_UPLOAD = "user-server/uploadAvator";
    String CONTEXT_ROOT_AVATAR_URWEIXINJIABA = "query-server/wx/untie";

    //查看图文混排短信剩余条数
    String CONTEXT_ROOT_SMS_INTRODUCE_QUERY_REMAIN = "/xmas-user/sms/queryRemain";
    //图文混排短信
    String CONTEXT_ROOT_SMS_INTRODUCE_GOODS = "xmas-user/sms/introduceGoods";
    //历史记录查看
    String CONTEXT_ROOT_SMS_INTRODUCE_GOODS_HISTYORY = "xmas-user/sms/introduceGoodsHistory";
    //删除历史记录
    String CONTEXT_ROOT_SMS_REMOVE_HISTORY = "xmas-user/sms/removeHistory";

    /**
     * The xmas-user, xmas-stats, xmas-ops and xmas-notify prefixes group these paths; the segments
     * after the prefix select the operation, for example xmas-stats/order/query versus
     * xmas-stats/order/detail.
     */
    String CONTEXT_ROOT_GOODS_QUERY = "xmas-user/goods/query";
    String CONTEXT_ROOT_MENU_LIST = "xmas-user/menu/list";
    String CONTEXT_ROOT_ESS_BOUND = "xmas-user/ess/binded";
    String CONTEXT_ROOT_ESS_VALIDATE = "xmas-user/ess/validate";
    String CONTEXT_ROOT_ESS_BINDING = "xmas-user/ess/bind";
    String CONTEXT_ROOT_RESERVE_QUERY = "xmas-stats/reserve/query";
    String CONTEXT_ROOT_RESERVE_DETAILS = "xmas-stats/reserve/termBrandDetailReport";
    String CONTEXT_ROOT_RESERVE_REPORT = "xmas-stats/reserve/report";
    String CONTEXT_ROOT_RESERVE_CONFIG = "xmas-stats/reserve/configure";
    String CONTEXT_ROOT_RESERVE_MODIFY_ORDER_STATE = "xmas-stats/reserve/modifyOrderState";

    String CONTEXT_ROOT_BINDING_CARD_DEVELOPER = "xmas-stats/card/bind";
    String CONTEXT_ROOT_ALL_ACTIITY = "xmas-ops/activity/all";
    String CONTEXT_ROOT_ORDER_LIST_QUERY = "xmas-stats/order/query";
    String CONTEXT_ROOT_ORDER_LGTS_QUERY = "xmas-stats/order/lgtsQuery";
    String CONTEXT_ROOT_ORDER_HANDLE = "xmas-stats/order/handleOrder";
    /**
     * The order comment path sits under reserve/saveRemark, not under the order/ segment used by
     * its neighbours.
     */
    String CONTEXT_ROOT_ORDER_COMMENT = "xmas-stats/reserve/saveRemark";
    String CONTEXT_ROOT_ORDER_Detail_QUERY = "xmas-stats/order/detail";
    String CONTEXT_ROOT_ORDER_FINISH = "xmas-stats/order/finish";

    /**
     * The statistics paths split into a summary and order-report views; today and currentMonth
     * differ only in the last segment.
     */
    String CONTEXT_ROOT_STATS_SUMMARY = "xmas-stats/summary";
    String CONTEXT_ROOT_AIR_NET_IN_ORDER_PARAM = "xmas-stats/card/orderParam";
    String CONTEXT_ROOT_STATISTIC_DAY = "xmas-stats/order-report/today";
    String CONTEXT_ROOT_STATISTIC_MONTH = "xmas-stats/order-report/currentMonth";

    String CONTEXT_ROOT_DECORATER_INIT = "xmas-ops/decorator/init";
    String CONTEXT_ROOT_DECORATER_ADD_GOODS = "xmas-ops/decorator/addOtherGoods";
    String CONTEXT_ROOT_DECORATER_FUNC_MODULES = "xmas-ops/decorator/showQuickLink";
    String CONTEXT_ROOT_DECORATER_SHOW_GOODS = "xmas-ops/decorator/showGoods";
    String CONTEXT_ROOT_DECORATE_SAVE_PLAN = "xmas-ops/decorator/savePlan";
    String CONTEXT_ROOT_DECORATER_SAVE_EDIT = "xmas-ops/decorator/saveEditOption";

    String CONTEXT_ROOT_STATISTIC_EMPLOYEE_RANK = "xmas-stats/order-report/individualRanking";

    String CONTEXT_ROOT_MICROHALLCONTACT_SET = "xmas-user/microhallContact/set";
    String CONTEXT_ROOT_MICROHALLCONTACT_INIT = "xmas-user/microhallContact/init";
    String CONTEXT_ROOT_RESERVE_QR_ENTER = "xmas-user/profile/generateQr";

    String CONTEXT_ROOT_MSG_LIST = "xmas-notify/message/list";
    String CONTEXT_ROOT_MSG_ATTACH_FORWARD = "xmas-notify/message/attach/forward";
    String CONTEXT_ROOT_MSG_DEL = "xmas-notify/message/del";
    String CONTEXT_ROOT_MSG_READ = "xmas-notify/message/read";
    String CONTEXT_ROOT_MSG_UNREADS = "xmas-notify/message/unreads";
    String CONTEXT_ROOT_SUGGESTION_REPLY = "xmas-notify/message/suggestion/reply";
    String CONTEXT_ROOT_SUGGEST_ADD = "xmas-ops/suggest/add";

    String CONTEXT_ROOT_HALL_SMS_CONFIG = "xmas-user/hallConfig/sms";

    /**
     * The three btConfig paths differ only in their last segment: hhd, senter or sunrise.
     */
    String CONTEXT_ROOT_BT_HHD_CONFIG = "user-server/btConfig/hhd";
    String CONTEXT_ROOT_BT_SENTER_CONFIG = "user-server/btConfig/senter";
    String CONTEXT_ROOT_BT_SUNRISE_CONFIG = "user-server/btConfig/sunrise";

    /**
     * Order-process paths share xmas-stats/orderProcess/ and differ in the final action. This
     * finish path is distinct from CONTEXT_ROOT_ORDER_FINISH, which is xmas-stats/order/finish.
     */
    String CONTEXT_ROOT_ORDER_PROCESS_FINISH = "xmas-stats/orderProcess/finish";
    String CONTEXT_ROOT_ORDER_PROCESS_CANCEL = "xmas-stats/orderProcess/cancel";
    String CONTEXT_ROOT_ORDER_RECEIVE_CONFIRM = "xmas-stats/orderProcess/receiveConfirm";


    String CONTEXT_ROOT_FEEDBACK_RAISE = "xmas-ops/feedback/raise";
    String CONTEXT_ROOT_FEEDBACK_REPLY = "xmas-ops/feedback/reply";
    String CONTEXT_ROOT_FEEDBACK_LOAD = "xmas-ops/feedback/load";
    String CONTEXT_ROOT_LOGIN_TUANDUI = "query-server/workteam/affiliationInfo";
    String CONTEXT_ROOT_GET_PERSONAL_GROUPNAME = "xmas-user/profile/queryMicrohallName";
    String CONTEXT_ROOT_UPDATE_PERSONAL_GROUPNAME = "xmas-user/profile/updateMicrohallName";
    String CONTEXT_WX_QUERY_INFO = "query-server/wx/init";
    String CONTEXT_WX_USERINFO = "commission-server/income/wxinfo";
    String CONTEXT_ROOT_ISTESTER = "commission-server/income/isTester";
    String CONTEXT_ICCID_SAVE = "commission-server/iccid/save";
    String CONTEXT_SAVE_IDCARD = "active-server/CardInfo/saveIDCardInfo";
    String CONTEXT_UPLOAD_LIVING = "active-server/youTuLiving/living";
    String CONTEXT_GET_FOUR = "active-server/youTuLiving/getFour";

    //订单查看
    String PAGE_ORDER_QUERY = "order-query.html";
}
