// Stand-in for the host platform's form view interface; BaseView is the recording implementation.
package kd.bos.form;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getPageId();

    IPageCache getPageCache();

    DataModel getModel();

    IFormView getParentView();

    IFormView getParentViewNoPlugin();

    /** Any open view, by its page id. */
    IFormView getView(String pageId);

    Control getControl(String key);

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void close();

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String text);

    void showTipNotification(String text, int duration);

    void showErrorNotification(String text);

    void showSuccessNotification(String text);

    void showSuccessNotification(String text, int duration);
}
