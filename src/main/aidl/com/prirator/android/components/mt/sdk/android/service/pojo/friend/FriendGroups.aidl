package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

// implemented in Java (JsonParcels)
parcelable FriendGroups;
