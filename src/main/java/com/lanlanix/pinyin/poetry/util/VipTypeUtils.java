package com.lanlanix.pinyin.poetry.util;

import com.lanlanix.pinyin.poetry.loginAndVip.model.VipGoodsModel;

/**
 * Maps the membership codes stored by the server ("0" lifelong, "1" year, "2" month) to the tier
 * names of VipGoodsModel and back; unknown values give null.
 */
public class VipTypeUtils {
    /**
     * A null or unknown code returns null and never throws, because the literal is the receiver of
     * equals.
     */
    public static String getVipTypeName(String code) {
        if ("0".equals(code)) return VipGoodsModel.FOREVER_VIP;
        if ("1".equals(code)) return VipGoodsModel.YEAR_VIP;
        if ("2".equals(code)) return VipGoodsModel.MONTH_VIP;
        return null;
    }

    /**
     * The inverse of getVipTypeName. A round trip keeps the three known values.
     */
    public static String getVipTypeCode(String name) {
        if (VipGoodsModel.FOREVER_VIP.equals(name)) return "0";
        if (VipGoodsModel.YEAR_VIP.equals(name)) return "1";
        if (VipGoodsModel.MONTH_VIP.equals(name)) return "2";
        return null;
    }
}
