package com.vellador.lxh.base;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调。外层 ResponseBean 由 MyApplication 的转换器拆开：out_code 不为 0 时转换器抛出 out_msg，
 * 在 onFailure 中交给 onError；成功时 onSuccess 拿到 HttpServer 接口声明的结果（JSONObject / String / ResponseBean），
 * 构造参数 clazz 与之相同
 */
public abstract class LCallBack<T> implements Callback<T> {

    public LCallBack(Class<T> clazz) {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onError(String error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError("网络错误 " + response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t.getMessage() == null ? "网络错误" : t.getMessage());
    }
}
