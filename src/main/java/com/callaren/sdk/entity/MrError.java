/*
 * Carries an error as a numeric code plus a message; the no-argument constructor leaves the code
 * at 0 and the message null until the setters run.
 */
package com.callaren.sdk.entity;

public class MrError {
    public MrError(){}

    public MrError(int errCode, String errMsg) {
        this.mErrCode = errCode;
        this.mErrMsg = errMsg;
    }

    /** 错误码 */
    private int mErrCode;

    /** 错误描述 */
    private String mErrMsg;

    public void setCode(int errCode) {
        this.mErrCode = errCode;
    }

    public void setMsg(String errMsg) {
        this.mErrMsg = errMsg;
    }

    public int getCode() {
        return mErrCode;
    }

    public String getMsg() {
        return mErrMsg;
    }

    @Override
    public String toString() {
        // Renders code 7 and msg "x" as MrError[code : 7, msg : x].
        return "MrError[" + "code : " + mErrCode + ", msg : " + mErrMsg + "]";
    }
}
