/*
 * Acts as the last handler of a Connector's pipeline when the configuration supplies none. It
 * forwards each decoded message, channel closure and exception to the configuration's message
 * handler. On write idle it first sends the configured heartbeat when auto-heartbeat is on, then
 * reports the timeout; read idle and all idle are only reported, and every user event is passed
 * on. It is marked sharable because the Connector adds one instance to each channel it opens.
 */
package com.prirator.tm.components.oneway.net;

import com.prirator.tm.components.oneway.Configuration;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

@ChannelHandler.Sharable
public class DefaultMessageReceivedHandler extends SimpleChannelInboundHandler<Object> {
    private Object heartbeat = null;
    private Configuration connectConfig;

    public DefaultMessageReceivedHandler(Configuration connectConfig) {
        this.connectConfig = connectConfig;
        // The heartbeat object is read once here, and that same object is written on every
        // write-idle event.
        this.heartbeat = connectConfig.getHeartbeatMsg();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object message) throws Exception {
        connectConfig.getMessageHandler().messageReceived(ctx.channel(), message);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent stateEvent = (IdleStateEvent) evt;
            if (IdleState.WRITER_IDLE == stateEvent.state()) {
                if(connectConfig.isAutoSendHeartbeat()) {
                    ctx.channel().writeAndFlush(heartbeat);
                }
                connectConfig.getMessageHandler().onWriteTimeout(ctx.channel());
            } else if (IdleState.READER_IDLE == stateEvent.state()) {
                connectConfig.getMessageHandler().onReadTimeout(ctx.channel());
            } else if (IdleState.ALL_IDLE == stateEvent.state()) {
                connectConfig.getMessageHandler().onAllTimeout(ctx.channel());
            }
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        connectConfig.getMessageHandler().onChannelClosed(ctx.channel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Exceptions are only reported; the channel is not closed here.
        connectConfig.getMessageHandler().onException(ctx.channel(), cause);
    }
}
