package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/** Profiling manager information, as protobuf-lite messages. */
public final class ProfilingProto {
  private ProfilingProto() {}

  /** message ProfilingInfo { optional ProfilingSettings settings = 1; } */
  public static final class ProfilingInfo extends GeneratedMessageLite<ProfilingInfo, ProfilingInfo.Builder>
      implements MessageLiteOrBuilder {
    private static final ProfilingInfo DEFAULT_INSTANCE = new ProfilingInfo();
    private static volatile Parser<ProfilingInfo> PARSER;
    private int bitField0_;
    private ProfilingSettings settings_;

    static {
      GeneratedMessageLite.registerDefaultInstance(ProfilingInfo.class, DEFAULT_INSTANCE);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public boolean hasSettings() {
      return (bitField0_ & 1) != 0;
    }

    public ProfilingSettings getSettings() {
      return settings_ == null ? ProfilingSettings.DEFAULT_INSTANCE : settings_;
    }

    private void setSettings(ProfilingSettings value) {
      value.getClass();
      settings_ = value;
      bitField0_ |= 1;
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
        case GET_MEMOIZED_IS_INITIALIZED:
          return (byte) 1;
        case SET_MEMOIZED_IS_INITIALIZED:
          return null;
        case BUILD_MESSAGE_INFO:
          // proto2, one message field numbered 1 with a presence bit
          return newMessageInfo(DEFAULT_INSTANCE,
              "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1009\u0000",
              new Object[] {"bitField0_", "settings_"});
        case NEW_MUTABLE_INSTANCE:
          return new ProfilingInfo();
        case NEW_BUILDER:
          return new Builder();
        case GET_DEFAULT_INSTANCE:
          return DEFAULT_INSTANCE;
        case GET_PARSER:
          Parser<ProfilingInfo> parser = PARSER;
          if (parser == null) {
            synchronized (ProfilingInfo.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        default:
          throw new UnsupportedOperationException();
      }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ProfilingInfo, Builder>
        implements MessageLiteOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      public Builder setSettings(ProfilingSettings value) {
        copyOnWrite();
        instance.setSettings(value);
        return this;
      }
    }

    /** message ProfilingSettings { optional int32 value = 1; } */
    public static final class ProfilingSettings extends GeneratedMessageLite<ProfilingSettings, ProfilingSettings.Builder>
        implements MessageLiteOrBuilder {
      private static final ProfilingSettings DEFAULT_INSTANCE = new ProfilingSettings();
      private static volatile Parser<ProfilingSettings> PARSER;
      private int bitField0_;
      private int value_;

      static {
        GeneratedMessageLite.registerDefaultInstance(ProfilingSettings.class, DEFAULT_INSTANCE);
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
      }

      public boolean hasValue() {
        return (bitField0_ & 1) != 0;
      }

      public int getValue() {
        return value_;
      }

      private void setValue(int value) {
        value_ = value;
        bitField0_ |= 1;
      }

      @Override
      protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
          case GET_MEMOIZED_IS_INITIALIZED:
            return (byte) 1;
          case SET_MEMOIZED_IS_INITIALIZED:
            return null;
          case BUILD_MESSAGE_INFO:
            // proto2, one int32 field numbered 1 with a presence bit
            return newMessageInfo(DEFAULT_INSTANCE,
                "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1004\u0000",
                new Object[] {"bitField0_", "value_"});
          case NEW_MUTABLE_INSTANCE:
            return new ProfilingSettings();
          case NEW_BUILDER:
            return new Builder();
          case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
          case GET_PARSER:
            Parser<ProfilingSettings> parser = PARSER;
            if (parser == null) {
              synchronized (ProfilingSettings.class) {
                parser = PARSER;
                if (parser == null) {
                  parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
                }
              }
            }
            return parser;
          default:
            throw new UnsupportedOperationException();
        }
      }

      public static final class Builder extends GeneratedMessageLite.Builder<ProfilingSettings, Builder>
          implements MessageLiteOrBuilder {
        private Builder() {
          super(DEFAULT_INSTANCE);
        }

        public Builder setValue(int value) {
          copyOnWrite();
          instance.setValue(value);
          return this;
        }
      }
    }
  }
}
