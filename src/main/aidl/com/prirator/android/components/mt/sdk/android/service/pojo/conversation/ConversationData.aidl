package com.prirator.android.components.mt.sdk.android.service.pojo.conversation;

// implemented in Java (JsonParcels)
parcelable ConversationData;
