// Stand-in for update-app's ExceptionHandler, which no registry serves: where errors met while
// updating go.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
