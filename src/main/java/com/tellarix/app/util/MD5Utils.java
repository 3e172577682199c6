/*
 * Computes MD5 digests of strings and returns them as 32 uppercase hex characters. The static md5
 * method creates a fresh instance per call, so no state is shared between calls. It feeds the
 * UTF-8 bytes through update, which fills the 64-byte block buffer and runs transformBlock on each
 * full block. finish then pads the message, appends the bit length and writes the four state words
 * into digest. Each step of the rounds goes through f, g, h or i, which share the same
 * add-rotate-add shape around a different bitwise mix.
 */
package com.tellarix.app.util;

import java.nio.charset.StandardCharsets;

/**
 * md5加密工具类
 */
public class MD5Utils
{
	/**
	 * MD5 padding source: a single 0x80 byte followed by zeros, of which finish takes between 1
	 * and 64 bytes.
	 */
	static final byte[] PADDING = new byte[64];
	
    static
    {
        PADDING[0] = (byte) 128;
    }
    /**
     * The four chaining words. They are held as longs, but only their low 32 bits matter, because
     * the step functions truncate to int before rotating and encode writes only the low four bytes
     * of each.
     */
    private long state[] = new long[4];
    /**
     * Message length in bits, as a low word and a high word; update carries into count[1] when
     * count[0] wraps.
     */
    private long count[] = new long[2];
    /**
     * Bytes of an incomplete 64-byte block waiting for more input. The fill level is always
     * (count[0] >>> 3) & 63.
     */
    private byte block[] = new byte[64];
    private byte digest[] = new byte[16]; 
    private StringBuffer buffer;
    private static final String HEX_DIGITS[] = { "0", "1", "2", "3", "4", "5",  "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    
    private MD5Utils()
    {
        reset();
    }

    /**
     * Round-one step: adds the mix of b, c and d, the message word x, the constant ac and a. It
     * rotates the low 32 bits of that sum left by s and adds b.
     */
    private long f(long a, long b, long c, long d, long x, long s, long ac)
    {
        long sum = funcF(b, c, d) + x + ac + a;
        // A 32-bit left rotation is built from an unsigned shift right by 32 - s and a shift left
        // by s on the int-truncated sum. The result is widened back to long by the addition of b.
        return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
    }

    private long funcF(long x, long y, long z)
    {
        return x & y | ~x & z;
    }
    /**
     * 对字符串进行加密
     * @param msg
     * @return
     */
    public static String md5(String msg)
    {
    	// Each call uses a new instance whose constructor resets state and count, so concurrent
    	// calls never touch the same buffers.
    	MD5Utils md5Class = new MD5Utils();
    	// A null message hashes the same as an empty string. The message is hashed as its UTF-8 bytes.
    	if(msg == null) msg = "";
        byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
        md5Class.update(bytes, bytes.length);
        md5Class.finish();
        // 16 digest bytes times 2 hex characters gives exactly 32 characters.
        md5Class.buffer = new StringBuffer(32);
        for (int i = 0; i < 16; i++)
            md5Class.buffer.append(toHex(md5Class.digest[i]));

        return md5Class.buffer.toString();
    }

    /**
     * The constants below are the standard MD5 initial chaining values; the digest is only correct
     * if reset runs before the first update.
     */
    private void reset()
    {
        //将信息存储位数归零
        count[0] = 0L;
        count[1] = 0L;
        //指定四个加密变量的固定值
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * 对512位的block字节信息，经过4轮变换加密
     * @param block 已填充完毕的512位字节信息
     */
    private void transformBlock(byte[] block)
    {
        //Chaining Variable中的当前循环所使用的四个MD5寄存器存到四个整形变量中
        long a,b,c,d;
        
        // The block is mixed into local copies, and the original state values are kept so they can
        // be added back at the end.
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        long decoderInput[] = new long[16];
        // Splits the 64 bytes into sixteen little-endian 32-bit words; each round below reads all
        // sixteen, in a different order per round.
        decode(decoderInput, block, 64);
        
        //第一轮
        a = f(a, b, c, d, decoderInput[0],  7, 3614090360L);
        d = f(d, a, b, c, decoderInput[1], 12, 3905402710L);
        c = f(c, d, a, b, decoderInput[2], 17,  606105819L);
        b = f(b, c, d, a, decoderInput[3], 22, 3250441966L);
        a = f(a, b, c, d, decoderInput[4],  7, 4118548399L);
        d = f(d, a, b, c, decoderInput[5], 12, 1200080426L);
        c = f(c, d, a, b, decoderInput[6], 17, 2821735955L);
        b = f(b, c, d, a, decoderInput[7], 22, 4249261313L);
        a = f(a, b, c, d, decoderInput[8],  7, 1770035416L);
        d = f(d, a, b, c, decoderInput[9], 12, 2336552879L);
        c = f(c, d, a, b, decoderInput[10], 17, 4294925233L);
        b = f(b, c, d, a, decoderInput[11], 22, 2304563134L);
        a = f(a, b, c, d, decoderInput[12],  7, 1804603682L);
        d = f(d, a, b, c, decoderInput[13], 12, 4254626195L);
        c = f(c, d, a, b, decoderInput[14], 17, 2792965006L);
        b = f(b, c, d, a, decoderInput[15], 22, 1236535329L);
        
        //第二轮
        a = g(a, b, c, d, decoderInput[1], 5, 4129170786L);
        d = g(d, a, b, c, decoderInput[6], 9, 3225465664L);
        c = g(c, d, a, b, decoderInput[11], 14,  643717713L);
        b = g(b, c, d, a, decoderInput[0], 20, 3921069994L);
        a = g(a, b, c, d, decoderInput[5], 5, 3593408605L);
        d = g(d, a, b, c, decoderInput[10], 9,   38016083L);
        c = g(c, d, a, b, decoderInput[15], 14, 3634488961L);
        b = g(b, c, d, a, decoderInput[4], 20, 3889429448L);
        a = g(a, b, c, d, decoderInput[9], 5,  568446438L);
        d = g(d, a, b, c, decoderInput[14],  9, 3275163606L);
        c = g(c, d, a, b, decoderInput[3], 14, 4107603335L);
        b = g(b, c, d, a, decoderInput[8], 20, 1163531501L);
        a = g(a, b, c, d, decoderInput[13],  5, 2850285829L);
        d = g(d, a, b, c, decoderInput[2],  9, 4243563512L);
        c = g(c, d, a, b, decoderInput[7], 14, 1735328473L);
        b = g(b, c, d, a, decoderInput[12], 20, 2368359562L);
        
        //第三轮
        a = h(a, b, c, d, decoderInput[5],  4, 4294588738L);
        d = h(d, a, b, c, decoderInput[8], 11, 2272392833L);
        c = h(c, d, a, b, decoderInput[11], 16, 1839030562L);
        b = h(b, c, d, a, decoderInput[14], 23, 4259657740L);
        a = h(a, b, c, d, decoderInput[1],  4, 2763975236L);
        d = h(d, a, b, c, decoderInput[4], 11, 1272893353L);
        c = h(c, d, a, b, decoderInput[7], 16, 4139469664L);
        b = h(b, c, d, a, decoderInput[10], 23, 3200236656L);
        a = h(a, b, c, d, decoderInput[13],  4,  681279174L);
        d = h(d, a, b, c, decoderInput[0], 11, 3936430074L);
        c = h(c, d, a, b, decoderInput[3], 16, 3572445317L);
        b = h(b, c, d, a, decoderInput[6], 23,   76029189L);
        a = h(a, b, c, d, decoderInput[9],  4, 3654602809L);
        d = h(d, a, b, c, decoderInput[12], 11, 3873151461L);
        c = h(c, d, a, b, decoderInput[15], 16,  530742520L);
        b = h(b, c, d, a, decoderInput[2], 23, 3299628645L);
        
        //第四轮
        a = i(a, b, c, d, decoderInput[0],  6, 4096336452L);
        d = i(d, a, b, c, decoderInput[7], 10, 1126891415L);
        c = i(c, d, a, b, decoderInput[14], 15, 2878612391L);
        b = i(b, c, d, a, decoderInput[5], 21, 4237533241L);
        a = i(a, b, c, d, decoderInput[12],  6, 1700485571L);
        d = i(d, a, b, c, decoderInput[3], 10, 2399980690L);
        c = i(c, d, a, b, decoderInput[10], 15, 4293915773L);
        b = i(b, c, d, a, decoderInput[1], 21, 2240044497L);
        a = i(a, b, c, d, decoderInput[8],  6, 1873313359L);
        d = i(d, a, b, c, decoderInput[15], 10, 4264355552L);
        c = i(c, d, a, b, decoderInput[6], 15, 2734768916L);
        b = i(b, c, d, a, decoderInput[13], 21, 1309151649L);
        a = i(a, b, c, d, decoderInput[4],  6, 4149444226L);
        d = i(d, a, b, c, decoderInput[11], 10, 3174756917L);
        c = i(c, d, a, b, decoderInput[2], 15,  718787259L);
        b = i(b, c, d, a, decoderInput[9], 21, 3951481745L);
        
        //把计算结果累加到四个加密变量中
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Widens a byte without sign extension; for example, the byte -1 becomes 255 rather than -1.
     */
    private static long toUnsigned(byte b)
    {
        if(b < 0)
            return b & 255L;
        else
            return b;
    }

    /**
     * Appends length bytes of input. It first completes the partly filled block, then transforms
     * every further whole 64-byte run straight from input, and buffers the tail. For example, with
     * 10 bytes buffered and length 100, partSize is 54: those 54 bytes complete and transform the
     * block. The loop does not run because 54 + 63 is not below 100, and the last 46 bytes are
     * buffered at index 0.
     */
    private void update(byte[] input, int length)
    {
    	//临时存放64字节的数据块
        byte fillen[] = new byte[64];
        //缓冲区中已有的字节数
        int bufferIndex = (int)((count[0] >>> 3) & 63L);
        // Counts bits rather than bytes, so length is shifted left by 3.
        count[0] += length << 3;
        // If the low word wrapped past its range, it now holds less than what was just added, and
        // that marks a carry into the high word.
        if(count[0] < length << 3)
            count[1]++;
        // Adds the bits of length << 3 that do not fit in 32 bits to the high word.
        count[1] += length >>> 29;
        //刚好将buffer填满所需要的字节数
        int partSize = 64 - bufferIndex;
        int i = 0;
        //如果能将512位的组块填满，则直接参与加密循环，否则只追加到缓冲区
        if(length >= partSize)
        {
        	//先将待加密textBytes补充到block型块中，然后开始进入加密流程
            copyBytes(block, input, bufferIndex, 0, partSize);
            //对填满后的512位字节信息进行加密
            transformBlock(block);
            //剩余的待加密字节中每满64个字节就进行一次加密循环
            for(i = partSize; i + 63 < length; i += 64)
            {
                copyBytes(fillen, input, 0, i, 64);
                transformBlock(fillen);
            }
            
            // After at least one transform the leftover bytes start a fresh block at position 0.
            bufferIndex = 0;
        } else
        {
            // Nothing was transformed, so the whole input is appended after the bytes already
            // buffered.
            i = 0;
        }
        //最后将剩余的不足64字节的数据补充到块中
        copyBytes(block, input, bufferIndex, i, length - i);
    }

    //把bits中从start开始的length个字节复制到block中从index开始的位置
    private void copyBytes(byte[] block, byte[] bits, int index, int start, int length)
    {
        for(int i = 0; i < length; i++)
            block[index + i] = bits[start + i];

    }

    /**
     * Writes len bytes as little-endian 32-bit groups, taking the low four bytes of each input
     * long; finish uses it with 8 for the bit count and 16 for the digest.
     */
    private void encode(byte[] output, long[] input, int len)
    {
        int i = 0;
        for(int j = 0; j < len; j += 4)
        {
            output[j] = (byte)(input[i] & 255L);
            output[j + 1] = (byte)(input[i] >>> 8 & 255L);
            output[j + 2] = (byte)(input[i] >>> 16 & 255L);
            output[j + 3] = (byte)(input[i] >>> 24 & 255L);
            i++;
        }

    }

    //把字节数组按小端序解码为长整形数组
    private void decode(long[] output, byte[] input, int len)
    {
        int i = 0;
        // Each group of four bytes becomes one word with the first byte least significant; for
        // example, bytes 01 02 03 04 give 0x04030201.
        for(int j = 0; j < len; j += 4)
        {
        	//每四个字节一组，算出长整形块
            output[i] = toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8 | toUnsigned(input[j + 2]) << 16 | toUnsigned(input[j + 3]) << 24;
            i++;
        }

    }

    /**
     * Round-two mix: takes bits of x where z is set and bits of y where z is clear.
     */
    private long funcG(long x, long y, long z)
    {
        return x & z | y & ~z;
    }

    /**
     * Round-two step, with the same add-rotate-add shape as f but using funcG.
     */
    private long g(long a, long b, long c, long d, long x, long s, long ac)
    {
        long sum = funcG(b, c, d) + x + ac + a;
        return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
    }

    /**
     * 将字节转化成16进制
     * @param b
     * @return
     */
    private static String toHex(byte b)
    {
        // Uppercase table, so the hex string returned by md5 is uppercase.
        char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char ob[] = new char[2];
        // The byte is sign-extended to int before the shift, but the mask with 15 keeps only its
        // high nibble; for example, the byte -1 gives "F" here and "F" below.
        ob[0] = hexChars[b >>> 4 & 15];
        ob[1] = hexChars[b & 15];
        return new String(ob);
    }

    /**
     * Pads so that the buffered bytes reach 56 modulo 64, then appends the 8-byte length so the
     * final block is exactly full. With 3 bytes buffered, padLen is 53 and one last block is
     * transformed. With 60 buffered, padLen is 60, and 60 + 60 + 8 = 128 bytes close two blocks.
     */
    private void finish()
    {
        // The bit count is encoded before padding because the update calls below also increase
        // count, and only the message length may be recorded.
        byte fileLen[] = new byte[8];
        //把已处理的位数编码为8个字节
        encode(fileLen, count, 8);
        //缓冲区中已有的字节数
        int index = (int)(count[0] >>> 3) & 63;
        //待填充的字节数
        int padLen = index < 56 ? 56 - index : 120 - index;
        //填充到56字节
        update(PADDING, padLen);
        //追加原始长度信息
        update(fileLen, 8);
        //输出摘要
        encode(digest, state, 16);
    }

    /**
     * Round-three mix: the parity of x, y and z.
     */
    private long funcH(long x, long y, long z)
    {
        return x ^ y ^ z;
    }
    
    /**
     * Round-three step, with the same add-rotate-add shape using funcH.
     */
    private long h(long a, long b, long c, long d, long x, long s, long ac)
    {
        long sum = funcH(b, c, d) + x + ac + a;
        return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
    }

    /**
     * Round-four mix; the ~z sets the upper bits of the long, but the int cast in i discards them.
     */
    private long funcI(long x, long y, long z)
    {
        return y ^ (x | ~z);
    }

    /**
     * Round-four step, with the same add-rotate-add shape using funcI.
     */
    private long i(long a, long b, long c, long d, long x, long s, long ac)
    {
        long sum = funcI(b, c, d) + x + ac + a;
        return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
    }
}
