// Stand-in for the host platform's form view: a plain object that records what the code asks of it
// (forms shown, notifications, visibility, form actions, client actions, closing), with its page cache,
// model, controls and parent. Every view is found by its page id while it lives.
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class BaseView implements IFormView {
    private static final Map<String, IFormView> PAGES = new ConcurrentHashMap<>();

    /** A notification: its kind (tip, error, success), text and duration (0 when none was given). */
    public record Notification(String kind, String text, int duration) {
    }

    private final FormShowParameter formShowParameter;
    private final DataModel model = new DataModel();
    private final Map<String, Control> controls = new HashMap<>();
    private IFormView parentView;
    private String entityId;
    public final Map<String, String> pageCache = new HashMap<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final Map<String, Boolean> visibility = new HashMap<>();
    public final List<IFormView> sentActions = new ArrayList<>();
    public final Map<String, Object> clientActions = new HashMap<>();
    public boolean closed;

    public BaseView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString());
        }
        PAGES.put(formShowParameter.getPageId(), this);
    }

    /** Any open view, by its page id. */
    public static IFormView getPage(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return getPage(pageId);
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) getPageCache();
        }
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) clientActions::put;
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The parameter is only recorded here; no form opens, unlike the platform, whose showForm
        // opens the form.
        shownForms.add(parameter);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view);
    }

    @Override
    public void close() {
        // Closing only sets the flag and drops the page id from the registry; no page closes on a
        // client as it would on the platform.
        closed = true;
        PAGES.remove(getPageId());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // Visibility is only recorded per key here; no control changes on a client, unlike the
            // platform.
            visibility.put(key, visible);
        }
    }

    @Override
    public void showTipNotification(String text) {
        showTipNotification(text, 0);
    }

    @Override
    public void showTipNotification(String text, int duration) {
        // Notifications are only recorded in this stub; none is shown to a user as on the
        // platform.
        notifications.add(new Notification("tip", text, duration));
    }

    @Override
    public void showErrorNotification(String text) {
        notifications.add(new Notification("error", text, 0));
    }

    @Override
    public void showSuccessNotification(String text) {
        showSuccessNotification(text, 0);
    }

    @Override
    public void showSuccessNotification(String text, int duration) {
        notifications.add(new Notification("success", text, duration));
    }
}
