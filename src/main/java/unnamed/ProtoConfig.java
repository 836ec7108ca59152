package unnamed;

public final class ProtoConfig extends LiteMessage<ProtoConfig, ProtoConfigBuilder> implements ProtoConfigOrBuilder {
    public static final int COUNT_FIELD_NUMBER = 3;
    private static final ProtoConfig DEFAULT_INSTANCE;
    public static final int ENABLED_FIELD_NUMBER = 1;
    private static volatile LiteParser<ProtoConfig> PARSER = null;
    public static final int VERIFIED_FIELD_NUMBER = 2;
    private int bitField0;
    private int count_;
    private boolean enabled_;
    private boolean verified_;

    static {
        ProtoConfig protoConfig = new ProtoConfig();
        DEFAULT_INSTANCE = protoConfig;
        LiteMessage.registerDefault(ProtoConfig.class, protoConfig);
    }

    public static ProtoConfigBuilder newBuilder() {
        return (ProtoConfigBuilder) DEFAULT_INSTANCE.newBuilderInstance();
    }

    public final void setCount(int value) {
        this.bitField0 |= 4;
        this.count_ = value;
    }

    public final void setEnabled(boolean value) {
        this.bitField0 |= 1;
        this.enabled_ = value;
    }

    public final void setVerified(boolean value) {
        this.bitField0 |= 2;
        this.verified_ = value;
    }

    @Override
    public final Object dynamicMethod(LiteMethod method, LiteMessage arg) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 2:
                return new LiteMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new ProtoConfig();
            case 4:
                return new ProtoConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                LiteParser<ProtoConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultLiteParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw null;
        }
    }
}
