/*
 * Wire protobuf response with an INT32 result and repeated nested PB_DelFail entries; each entry
 * pairs a REQUIRED lwid with a REQUIRED INT32 result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelLegworksRsp extends Message
{
    
    public PB_DelLegworksRsp()
    {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_DelFail> fails;

    /**
     * This PB_DelFail is a separate class from the nested classes of the same name in other
     * responses, so code elsewhere must qualify it as PB_DelLegworksRsp.PB_DelFail.
     */
    public static final class PB_DelFail extends Message{
        
        public PB_DelFail()
        {
        }

        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long lwid;
        @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
        public Integer result;
    }

}
