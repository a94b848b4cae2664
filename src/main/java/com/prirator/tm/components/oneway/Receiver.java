/*
 * Runs a Netty TCP server on one port that decodes each incoming frame into a message, according
 * to the configured formatter, and hands it to the configuration's message handler. The
 * constructor chooses the event loop groups, start() builds and binds the server bootstrap, and
 * stop() shuts those groups down. Each accepted channel gets its own pipeline: an optional
 * idle-timeout handler, the shared ChannelManager, the framing and message codecs, and a fresh
 * ReceivedHandler. ChannelManager records which channels are live, so broadcast() can write one
 * message to every connected client.
 */
package com.prirator.tm.components.oneway;

import com.prirator.tm.components.oneway.net.codec.decoder.HeadAndBodyBasedFrameDecoder;
import com.prirator.tm.components.oneway.net.codec.decoder.HeadAndBodyMessageDecoder;
import com.prirator.tm.components.oneway.net.codec.decoder.LengthFieldBasedMessageDecoder;
import com.prirator.tm.components.oneway.net.codec.encoder.HeadAndBodyMessageEncoder;
import com.prirator.tm.components.oneway.net.codec.encoder.LengthFieldMessageEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.internal.ConcurrentSet;

import java.util.Set;

public class Receiver {
    private ServerBootstrap bootstrap = new ServerBootstrap();
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private Configuration configuration;
    private int listenPort;
    /**
     * A single instance goes into every accepted channel's pipeline. Netty allows that only
     * because ChannelManager is marked sharable, so its set is the one record of all connected
     * clients.
     */
    private ChannelManager channelManager = new ChannelManager();

    public Receiver(int listenPort, Configuration configuration) {
        this.listenPort = listenPort;
        this.configuration = configuration;
        if (configuration.isUseCustomReactor()) {
            bossGroup = configuration.getMainGroup();
            workerGroup = configuration.getWorkGroup();
        } else {
            // One boss thread is enough because it only accepts connections on the single
            // listening port. All channel I/O runs on the worker group, which is sized by the
            // reactor thread count.
            bossGroup = new NioEventLoopGroup(1);
            workerGroup = new NioEventLoopGroup(configuration.getReactorThreadCount());
        }
    }

    public void start() {
        this.bootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, configuration.getSoBacklog())
                .option(ChannelOption.TCP_NODELAY, configuration.isSoTcpNoDelay())
                .option(ChannelOption.SO_SNDBUF, configuration.getSoSendBuf())
                .option(ChannelOption.SO_RCVBUF, configuration.getSoReceiveBuf());

        this.bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                ChannelPipeline p = ch.pipeline();
                // IdleStateHandler's three int arguments are seconds, and a value of 0 turns that
                // kind of idle detection off. The events it fires reach
                // ReceivedHandler.userEventTriggered.
                if(configuration.isAllowSocketTimeout()) {
                    p.addLast("timeout", new IdleStateHandler(configuration.getReadTimeout(),
                            configuration.getWriteTimeout(),
                            configuration.getAllTimeout()));
                }
                p.addLast("channel-manager", channelManager);
                // If the formatter matches neither case, no framing or codec handlers are added,
                // and ReceivedHandler receives the undecoded inbound data.
                if(Receiver.this.configuration.getFormatter() == Formatter.LENGTH_FIELD_BASED) {
                    // Reads a 4-byte length at offset 0 and strips those 4 bytes, so the message
                    // decoder sees only the body. For example, 00 00 00 05 followed by five bytes
                    // yields one 5-byte frame, and frames over the maximum packet length are
                    // rejected.
                    p.addLast("binary-decode", new LengthFieldBasedFrameDecoder(configuration.getMaxPacketLength(),
                            0, 4,
                            0, 4));
                    p.addLast("message-decode", new LengthFieldBasedMessageDecoder(configuration));
                    p.addLast("encode", new LengthFieldMessageEncoder(configuration));
                } else if(Receiver.this.configuration.getFormatter() == Formatter.HEAD_BODY_BASED) {
                    p.addLast("binary-decode", new HeadAndBodyBasedFrameDecoder(configuration.getMaxPacketLength(),
                            4,
                            4,
                            1));
                    p.addLast("message-decode", new HeadAndBodyMessageDecoder(configuration));
                    p.addLast("encode", new HeadAndBodyMessageEncoder(configuration));
                }
                // A new instance is created per channel because ReceivedHandler is not marked
                // sharable. As the last inbound handler, it receives the decoded messages.
                p.addLast(new ReceivedHandler(configuration));
            }
        });

        // The bind is awaited, so start() returns only once the port is bound and a bind failure
        // is thrown to the caller.
        this.bootstrap.bind(listenPort).syncUninterruptibly();
    }

    public void stop() {
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }

    public void broadcast(Object message) {
        this.channelManager.broadcast(message);
    }

    /**
     * Tracks the currently active channels: a channel is added when it becomes active and removed
     * when it goes inactive. Each event is still passed on to the next handler.
     */
    @ChannelHandler.Sharable
    class ChannelManager extends ChannelInboundHandlerAdapter  {
        private Set<Channel> channels = new ConcurrentSet<Channel>();

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            channels.remove(ctx.channel());
            super.channelInactive(ctx);
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            channels.add(ctx.channel());
            super.channelActive(ctx);
        }

        /**
         * Writes the same message object to each channel that is still active at that moment. The
         * writes are not awaited, so a failed write is not reported to the caller.
         */
        public void broadcast(Object message) {
            for(Channel channel : channels) {
                if(channel.isActive()) {
                    channel.writeAndFlush(message);
                }
            }
        }
    }

    /**
     * Forwards each decoded message, idle event, closure and exception on one channel to the
     * configuration's message handler.
     */
    class ReceivedHandler extends SimpleChannelInboundHandler<Object> {
        private Object heartbeat = null;

        public ReceivedHandler(Configuration configuration) {
            this.heartbeat = configuration.getHeartbeatMsg();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object message) throws Exception {
            messageReceived(ctx, message);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent stateEvent = (IdleStateEvent) evt;
                // On write idle, the configured heartbeat is sent first when auto-heartbeat is on,
                // and then the handler is told. Read idle and all idle only notify the handler.
                if (IdleState.WRITER_IDLE == stateEvent.state()) {
                    if(Receiver.this.configuration.isAutoSendHeartbeat()) {
                        ctx.channel().writeAndFlush(heartbeat);
                    }
                    Receiver.this.configuration.getMessageHandler().onWriteTimeout(ctx.channel());
                } else if (IdleState.READER_IDLE == stateEvent.state()) {
                    Receiver.this.configuration.getMessageHandler().onReadTimeout(ctx.channel());
                } else if (IdleState.ALL_IDLE == stateEvent.state()) {
                    Receiver.this.configuration.getMessageHandler().onAllTimeout(ctx.channel());
                }
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Receiver.this.configuration.getMessageHandler().onChannelClosed(ctx.channel());
        }

        /**
         * The exception is only reported; this handler does not close the channel.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Receiver.this.configuration.getMessageHandler().onException(ctx.channel(), cause);
        }

        private void messageReceived(final ChannelHandlerContext ctx, Object message) throws Exception {
            Receiver.this.configuration.getMessageHandler().messageReceived(ctx.channel(), message);
        }
    }

}
