// Stand-in for the host platform's task-centre rule entity.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class TaskCenterRuleEntityImpl implements TaskCenterRuleEntity {
    private Long id;
    private LocaleString name;
    private Long userid;
    private String type;
    private Date createDate;
    private Date modifyDate;
    private Boolean autoExeNextTask;
    private JSONObject config = new JSONObject();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Boolean isAutoExeNextTask() {
        return autoExeNextTask;
    }

    public void setAutoExeNextTask(Boolean autoExeNextTask) {
        this.autoExeNextTask = autoExeNextTask;
    }

    public String getConfig() {
        return config.toJSONString();
    }

    public void setConfig(String config) {
        this.config = config == null || config.isEmpty() ? new JSONObject() : JSONObject.parseObject(config);
    }

    public Boolean getConfigBoolean(String key) {
        return config.getBoolean(key);
    }

    public void putConfigBoolean(String key, Boolean value) {
        config.put(key, value);
    }
}
