/*
 * Serializable collection of groups, keyed by group id and kept in first-insert order. getGroup
 * returns null for an unknown id. addOrUpdateGroup replaces the group stored under the same id and
 * keeps its position.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 群（或讨论组）集合，按群编号
 */
public class MTGroups implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, MTGroup> groups = new LinkedHashMap<String, MTGroup>();

    public Map<String, MTGroup> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, MTGroup> groups) {
        this.groups = groups;
    }

    public MTGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public void addOrUpdateGroup(MTGroup group) {
        groups.put(group.getGroupId(), group);
    }
}
