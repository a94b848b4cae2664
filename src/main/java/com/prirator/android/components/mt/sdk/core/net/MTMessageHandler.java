/*
 * Base handler for TMMessage traffic that only reacts to channel events. It logs a closed channel
 * as a warning, and logs an exception as an error before closing that channel. Subclasses supply
 * the message handling itself.
 */
package com.prirator.android.components.mt.sdk.core.net;

import com.prirator.android.components.mt.sdk.util.LogFormat;
import com.prirator.tm.components.oneway.HandlerAdapter;
import com.prirator.tm.open.sdk.messages.TMMessage;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MTMessageHandler extends HandlerAdapter<TMMessage> {
   private static final Logger logger = LoggerFactory.getLogger(MTMessageHandler.class);

   @Override
   public void onChannelClosed(Channel channel) {
      // The level check avoids building the formatted pattern when warnings are disabled.
      if (logger.isWarnEnabled()) {
         logger.warn(LogFormat.format(LogFormat.LogModule.NET, LogFormat.Operation.CLOSE, "{} closed"), channel);
      }
   }

   @Override
   public void onException(Channel channel, Throwable cause) {
      if (logger.isErrorEnabled()) {
         logger.error(LogFormat.format(LogFormat.LogModule.NET, LogFormat.Operation.EXCEPTION, "{} exception"), channel, cause);
      }
      // Logging comes first, so the cause is recorded before the channel is closed.
      channel.close();
   }

}
