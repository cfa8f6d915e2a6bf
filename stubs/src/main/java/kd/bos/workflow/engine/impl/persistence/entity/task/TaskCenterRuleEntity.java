// Stand-in for the host platform's task-centre rule of a user: auto-execute flag or a JSON config of flags.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;

public interface TaskCenterRuleEntity {
    Long getId();

    void setId(Long id);

    LocaleString getName();

    void setName(LocaleString name);

    Long getUserid();

    void setUserid(Long userid);

    String getType();

    void setType(String type);

    Date getCreateDate();

    void setCreateDate(Date createDate);

    Date getModifyDate();

    void setModifyDate(Date modifyDate);

    Boolean isAutoExeNextTask();

    void setAutoExeNextTask(Boolean autoExeNextTask);

    /** The config as JSON text. */
    String getConfig();

    void setConfig(String config);

    /** A flag of the config; null when it is not set. */
    Boolean getConfigBoolean(String key);

    void putConfigBoolean(String key, Boolean value);
}
