/*
 * Runs a firmware loop that polls three work sources forever and services each one in turn. The
 * sources are a single-message handshake on bus word 33554504, a memory mailbox at -50331648, and
 * a zero-terminated queue of DMA descriptors starting at -50201088. processMsg and processMessages
 * decode commands into bus and memory accesses, JTAG and two-wire shifts, module reads and one-off
 * DMA requests. Each queue entry holds the word address of an IceHW.DMAStruct, and processDMA
 * moves at most one chunk for it per call. portStart and portStop switch the shared route enables,
 * and getenb recomputes those enables from all active entries. The static fields hold state that
 * persists across passes: the queue cursor, the last direction and a stack-offset cache.
 */
package nxm.ice.lib;

public class IcePIC8 extends IceJVM {
	public static final boolean isPIC8 = true;
	/**
	 * Set to 0 by reset, initAlgorithm and op 9 with a negative argv, and set to 1 by op 9 after
	 * initMC.
	 */
	public static int runMode;
	/**
	 * Direction of the last chunk submitted by processDMA; a change of direction makes the next
	 * submission drain the previous engine first.
	 */
	public static int lastDir;
	/**
	 * Byte address cursor for the memory path of adon_wriob and adon_rdiob: set by writing
	 * register 4 or 12, and advanced by 4 after each access to register 0.
	 */
	public static int baddr;
	/**
	 * Byte address of the next queue entry to read; processDMA advances it by 4, and run rewinds
	 * it when it meets a zero entry.
	 */
	public static int dmaqp;
	/**
	 * lastStkLoc and lastStkOff cache the last stack location and its table index, so _idiv runs
	 * only when the DMA entry changes.
	 */
	public static int lastStkLoc;
	public static int lastStkOff;
	
	public static void run() {
		reset();
		// Counter written once per pass as a heartbeat, to memory always and to the bus only when
		// the queue is empty.
		int tick = 1;
		while (true) {
			
			int stat = arBus(33554504);
			if ((stat & 0x10000) != 0) processMsg();														// check/process message
			
			stat = arMem(-50331648);
			if ((stat >> 24) == 0x55) processMessages();													// check/process messages
			
			// A nonzero entry is a word address, so stat << 2 is the descriptor's byte address; a
			// zero entry ends the queue.
			stat = arMem(dmaqp);
			if (stat != 0) processDMA(stat << 2);															// check/run DMA job
			else {																							// or else queue empty
				// Example: after three entries dmaqp is -50201076, so (−50201076 − (−50201088)) >>
				// 2 = 3.
				awMem(-50201100, (dmaqp - (-50201088)) >> 2);												// previous QP size
				dmaqp = -50201088;																			// rewind QP
				awBus(33554556, tick);
			}
			awMem(-50266116, tick);
			tick++;
		}
	}

	/**
	 * Example: -50201088 is 0xFD01FE00, and >> 28 gives -1, so it is memory; 33554504 is
	 * 0x2000048, and >> 24 gives 2, so it is bus; anything below 16MB is memory.
	 */
	public static int isBus(int addr) {
		if ((addr >> 28) == -1) return 0;
		if ((addr >> 24) != 0) return 1;
		return 0;
	}

	public static void processMsg() {
		int op, argv, tmp, opts, ack, result;

		// Re-reads all five words until the XOR of the four command words equals ack, reporting
		// each mismatch before retrying. Example: op=1, argv=2, tmp=3, opts=0 needs ack=0.
		while (true) {
			op = arBus(33554528); 																		// message OP
			argv = arBus(33554532);																		// message argv
			tmp = arBus(33554536);																		// message tmp
			opts = arBus(33554540);																		// message opts
			ack = arBus(33554544);																		// ACK
			result = op ^ argv ^ tmp ^ opts;															// checksum
			if (result != ack) awBus(33554548, ack);													// send out failed ack
			if (result != ack) awBus(33554552, result);													// and checksum
			if (result == ack) break;
		}
		// argv is a word address, and addr is its byte form.
		int addr = argv << 2;																			// expand address 
		// Ops that never assign result (1, 9, 14 and unknown ones) therefore ACK with tmp echoed
		// back.
		result = tmp;
		IceHW.DMAStruct dma;
		switch (op) {
		case 1:
			if (isBus(addr) != 0) awBus(addr, tmp);
			else awMem(addr, tmp);
			break;
		case 2: {
			if (isBus(addr) != 0) result = arBus(addr);
			else result = arMem(addr);
			wait4dma(16);
			break;
		}
		case 3:
			result = arMem(addr);
			// Read-modify-write: bits set in opts come from tmp and the rest are kept. Example:
			// memory 0xFF, opts 0x0F, tmp 0x05 gives 0xF5.
			result &= ~opts; tmp &= opts; result |= tmp;
			awMem(addr, result);
			break;
		case 4:
			result = tmp & 0xFFFF;																		// word count
			awBus(33554504, 4);
			awBus(33554544, result);																	// partial ACK
			// Cases 4 and 23 send their own ACK before the slow work and return, skipping the
			// final ACK.
			if ((opts & 4) != 0) wfifo(addr, result);
			else rfifo(addr, result);
			return;
		case 7:
			// Example: argv=1, tmp=0x80 gives 0x10000080, which writemod sends to 0x4400000.
			result = tmp | (argv << 28);																// encode destination
			writemod(result);
			break;
		case 9:
			if (argv < 0) {
				runMode = 0;
				break;
			}
			initMC();																					// setup interfaces
			runMode = 1;																				// set run mode
			break;
		case 10:
			result = adon_tc(addr, tmp, opts);
			break;
		case 11:
			result = adon_mstat(argv);
			break;
		case 12:
			result = adon_nstat(argv);
			break;
		case 13:
			dma = (IceHW.DMAStruct)getObjectAt(addr);
			// An active entry gets its stat sign flipped and reports hxfer; processDMA's finished
			// path calls portStop only for a positive stat.
			if (dma.todo != 0) {
				dma.stat = -dma.stat;
				result = dma.hxfer;
			}
			else result = 0;
			break;
		case 14:
			// Bits 6-7 of argv pick the 64MB module block and bits 0-5 the register. For example,
			// 0x45 gives 0x4400005, the same form used by writemod.
			argv = ((argv & 0xC0) << 20) | 0x400000 | (argv & 0x3F);
			awBus(argv, tmp);
			break;
		case 15:
			// Same block and register mapping as op 14, but used for a read.
			argv = ((argv & 0xC0) << 20) | 0x400000 | (argv & 0x3F);
			result = arBus(argv);
			break;
		case 16:
			result = adon_wriob(argv, tmp, opts);
			break;
		case 17:
			result = adon_rdiob(argv, tmp, opts);
			break;
		case 19:
			dma = (IceHW.DMAStruct)getObjectAt(addr);
			awBus(33554552, dma.hcycle);
			awBus(33554548, dma.hindex);
			// Packs the core offset, capped at 65535, in the low half and stat above it. Example:
			// offset 70000 with stat 1 gives 0x1FFFF.
			result = dma.cindex - dma.caddr;
			if (result > 65535) result = 65535;
			result |= dma.stat << 16;
			break;
		case 20: {
			// -11 shifts count stored words out from word address tmp without capture; -12 shifts
			// the first stored word with capture, writes each TDO back over successive words, and
			// shifts zeros after the first.
			if (argv != -11 && argv != -12) {
				result = dojtag(argv, tmp, opts);
				break;
			}
			// Low 16 bits are the word count; the upper bits are enables passed to dojtag.
			int count = opts & 0xFFFF;
			int ena = opts & ~0xFFFF;
			result = arMem(tmp << 2);
			for (int i = 0; i < count; i++, tmp++) {
				if (argv == -11) dojtag(0, arMem(tmp << 2), ena | 0xF);
				if (argv == -12) {
					result = dojtag(0, result, ena | 0xF0F);
					awMem(tmp << 2, result);
					result = 0;
				}
			}
			break;
		}
		case 22:
			result = dompio(argv, tmp, opts);
			break;
		case 23:
			awBus(33554544, result);																	// ACK before the delay
			udelay(10000);
			// After the ACK and udelay(10000), argv and tmp are written in that order to the same
			// bus word.
			awBus(524288, argv);
			awBus(524288, tmp);
			return;
		case 26: {
			result = opts;
			wait4dma(16);
			// The sign of opts picks the path and its magnitude is the length. Example: opts=-64,
			// tmp=0x100 arms input engine 1 with 0x11F..0x140, and the control word is 52.
			if (opts < 0) {
				result = -opts;
				setupDMAi(1, tmp | 0x1F, tmp + result);
				awBus(16809992, 33554432);
				ack = 52;
			}
			else {
				awBus(16810000, 0);
				ack = 4116;
			}
			awBus(33554520, argv << 6);
			// The top 6 bits of argv form the high address word. A nonzero value sets 0x800 in the
			// control word.
			argv >>= 26;
			if (argv > 0) ack |= 0x800;
			awBus(33554500, argv);
			awBus(33554524, result);
			awBus(33554504, ack);
			wait4dma(256);
			// The output engine is armed only after the host request has been accepted by
			// wait4dma(256).
			if (opts > 0) {
				setupDMAo(1, tmp | 0x1F, tmp + result);
				awBus(16809992, 131072);
			}
			wait4dma(16);
			break;
		}
		case 27:
		case 28: {
			// Op 27 sends header 0xA5A5 and op 28 sends 0xD2D2. Only the tmp shift captures
			// (0xF0F), and its TDO becomes result. The last shift drops the opts bits.
			result = (op == 27) ? 0xA5A5 : 0xD2D2;
			dojtag(-2, result, (15|opts));
			dojtag(-2, argv, (15|opts));
			dojtag(-2, 0xB4B4, (15|opts));
			result = dojtag(-2, tmp, (0xF0F|opts));
			dojtag(-2, 0xFFFFFFFF, (15|opts));
			dojtag(-2, 0xFFFFFFFF, 15);
			break;
		}
		default:
			break;
		}
		awBus(33554544, result);																		// finish a message, ACK result
	}

	public static void processDMA(int stkloc) {
		IceHW.DMAStruct dma = (IceHW.DMAStruct)getObjectAt(stkloc);

		int dir = dma.dir;																				// DMA direction
		// Advanced before any early return, so the next call always reads the next entry.
		dmaqp += 4;																						// next DMA
		
		if (dma.todo == 0) {																			// finished DMA ?
			if (dma.stat > 0) portStop(dma);
			return;
		}
		// Flag bit 31 turns the direction into ±2, which gets the pointer-only tracking below or
		// no host transfer.
		if ((dma.flags & 0x80000000) != 0) {
			if (dir > 0) dir = 2;
			else dir = -2;
		}
		if (dma.stat == 0) {
			if (dir <= 0 || dir == 2 || dma.todo == -1) {
				portStart(dma);																			// unstarted port
			}
		}
		if (dma.todo == -1) {
			// Monitor mode moves no data. When the top byte of the host index goes from nonzero to
			// zero, a cycle is counted. Example: 0x01000000 then 0x00000010 increments hcycle.
			if (dma.master == -1 && dma.hind != 0) {
				int i = arBus(dma.hind << 2);
				int j = 0xFF000000;
				if ((i & j) == 0 && (dma.hindex & j) != 0) dma.hcycle++;
				dma.hindex = i;
			}
			return;
		}
		int stat = arMemSync(dma.cindp << 2);															// snapshot core pointer
		if (dir == -2) {
			// A pointer below the last one means wrap-around; values 0 or 1 are replaced by haddr.
			if (stat < dma.hindex) {
				if (stat <= 1) stat = dma.haddr;
				dma.hcycle++;
				if (dma.todo > 0) dma.todo--;
			}
			dma.hindex = stat;
			updateHIP(dma, stat);
			return;
		}
		int stop = dma.haddr + dma.hsize;																// last address
		int xfer = stop - dma.hindex;																	// length
		// Example: haddr 0x1000, hsize 0x800, hindex 0x1400 gives xfer 0x400, unless the 0x4000000
		// boundary is closer.
		int diff = 0x4000000 - (dma.hindex & 0x3FFFFFF);												// distance to block end
		if (xfer > diff) xfer = diff;																	// at most to block end
		if (dma.frame > 0) {
			// appp counts what remains of the current frame, starting at its low 16 bits; a
			// negative appp is a gap whose magnitude also caps xfer.
			if (dma.appp == 0) dma.appp = dma.frame & 0xFFFF;
			int i = dma.appp;
			if (i < 0) i = -i;
			if (xfer > i) xfer = i;
		}
		if (xfer > dma.hxfer) xfer = dma.hxfer;
		// The core index moves 16 units per host unit; both indices wrap back to the start of
		// their ring.
		int cxfer = xfer << 4;
		int csize = dma.csize;
		int clast = dma.caddr + csize;
		int nhindex = dma.hindex + xfer;																// new host index
		if (nhindex >= stop) nhindex = dma.haddr;
		int ncindex = dma.cindex + cxfer;																// new core index
		if (ncindex >= clast) ncindex -= csize;
		// diff is the filled distance from cindex to the core pointer around the ring. Equal
		// pointers count as a full ring only before anything has moved. Example: csize 4096,
		// cindex 3000, pointer 1000 gives diff 2096 and space 2000.
		int ccur = (stat & 0xFFFFFC0) >> 2;
		diff = ccur - dma.cindex;
		if (diff < 0 || (diff == 0 && dma.stat == 0 && dma.ccycle == 0)) diff += csize;
		int space = csize - diff;
		if (dir < 0) {
			// Waits until a full chunk is present; a miss is counted when under a quarter of the
			// ring is free and there is no framing.
			if (diff < cxfer) return;
			if (space < (csize >> 2) && dma.frame == 0) dma.miss++;
		}
		else if (dir != 2) {
			if (dma.todo == -17) {
				// Mode -17 first publishes cindex to the word after cindp and starts or re-enables
				// the port. appp then holds the live enable bits.
				if (dma.appp == 0 && ccur != dma.cindex) {
					wait4route(131072);
					awMem((dma.cindp + 1) << 2, dma.cindex << 2);
					if (dma.stat == 0) portStart(dma);
					else awBus(16809992, dma.enb);
					dma.cind = dma.cindex;
				}
				dma.appp = arBus(16809984) & dma.enb;
				if (diff != 0 && diff < (csize >> 2)) return;
				int i;
				if (stkloc == lastStkLoc) i = lastStkOff;												// stack loc index
				else {
					// Example: stkloc at base+96 gives i = 96 / 48 = 2, which indexes the
					// host-index table at 33554560.
					i = (stkloc - (-50216960)) & 0xFFFF;
					i = _idiv(i, 48);
					lastStkLoc = stkloc; lastStkOff = i;
				}
				dma.hind = arBusSync(33554560 + i);
				i = dma.hind - dma.hindex;
				// Returns while the host index is less than one hxfer ahead.
				if (i >= 0 && i < dma.hxfer) return;
			}
			else if (dma.todo == -19) {
				// Mode -19 starts only on an empty ring. After the first host cycle dir becomes 0,
				// so indices advance with no transfer, and before that a landing on caddr is
				// pushed to caddr+csize.
				if (dma.stat == 0 && space >= csize) portStart(dma);
				if (diff < cxfer) return;
				if (dma.hcycle > 0) dir = 0;
				else if (ncindex == dma.caddr) ncindex += csize;
			}
			else {
				// Default start needs half the ring free and a 256-unit margin beyond the chunk.
				if (dma.stat == 0 && space >= (csize >> 1)) portStart(dma);
				if (diff < cxfer + 256) return;
				if (dma.stat != 0 && space < (csize >> 2)) dma.miss++;
			}
		}
		
		// **** Update DMA ****
		
		if (dma.frame > 0 && dma.appp <= 0) {
			// In a frame gap the core ring advances but the host index stays put.
			dma.appp += xfer;
			nhindex = dma.hindex;
		}
		else {
			if (dma.frame > 0) {
				dma.appp -= xfer;
				// Example: frame 0x00030100 sets the gap to -(3-1)*256 = -512.
				if (dma.appp == 0) dma.appp = -((dma.frame >> 16) - 1) * (dma.frame & 0xFFFF);
				while (ncindex >= clast) ncindex -= csize;
			}
			// Mode -14 advances the indices without programming any hardware.
			if (dma.todo != -14) {
				int start = (dma.cindex << 2) | (stat & 0x1F);
				stop = ncindex << 2;
				int hindex = dma.hindex;
				// A direction change drains the previous engine: a nonpositive lastDir waits on
				// wait4dma, and otherwise on wait4route.
				if (dir != lastDir) {
					if (lastDir <= 0) wait4dma(16);
					else wait4route(131072);
					awBus(16810000, 0);
				}
				if (dir != 0) {
					if (dir < 0) {
						// Example: xfer 40 pads by 24 to 64, moves hindex back 24 and start back
						// 24<<6, wrapping by csize<<2 below caddr.
						int j = xfer & 31;
						if (j != 0) {																	// keep transfer 32-aligned
							int i = 32 - j;
							xfer += i;
							hindex -= i;
							start -= (i << 6);
							if (start < dma.caddr << 2) start += (csize << 2);
						}
						if (wait4route(33554432) < 0) {
							unlockDMA(dma);
							return;
						}
						setupDMAi(1, start, stop);
						wait4dma(16);
						awBus(16809992, 33554432);
					}
					else if (dir == 2) {
						wait4dma(16);
					}
					else {
						int j = xfer & 7;
						if (j != 0) xfer += 8 - j;														// keep transfer 8-aligned
						if (wait4route(131072) < 0) {
							unlockDMA(dma);
							return;
						}
						awBus(16810000, 0);
					}
				}
				if (dir != 0) {
					int mcsr = dma.mcsr & ~4;
					// The host address is split between low (<< 6) and high (>> 26) words, and the
					// length is xfer << 6.
					awBus(33554520, hindex << 6);
					awBus(33554500, hindex >> 26);
					awBus(33554524, xfer << 6);
					awBus(33554504, mcsr);
					wait4dma(256);
				}
				
				// **** Advance upon submission ****
				
				if (dir == 1) {
					setupDMAo(1, start, stop);
					awBus(16809992, 131072);
				}
				// Publishes the index the chunk started from, before hindex advances below.
				updateHIP(dma, dma.hindex);
				lastDir = dir;
			}
		}
		if (ncindex < dma.cindex) dma.ccycle++;															// track ring cycle
		dma.cindex = ncindex;
		if (nhindex < dma.hindex) {
			dma.hcycle++;
			if (dma.todo >= 1) dma.todo--;
			if (dma.todo == 0 && dma.chain != 0) {														// load next chain entry
				int i = dma.chain << 2;
				dma.haddr = arMem(i);
				i += 4;
				dma.hsize = arMem(i);
				i += 4;
				dma.todo = arMem(i);
				i += 4;
				dma.chain = arMem(i);
				nhindex = dma.haddr;
			}
			stat = readmod(dma.mcfg);
			if ((stat & 4) != 0) {
				dma.err = (stat >> 8) & 0xFF;
				// Forces err nonzero whenever module bit 4 is set, even if the code byte is 0.
				if (dma.err == 0) dma.err = 256;
			}
		}
		dma.hindex = nhindex;
	}

	/**
	 * Enables the route groups this port newly needs, builds the control word with the start bit,
	 * and writes it to memory and to the bus. It then applies and clears any pending module config
	 * and marks the entry started.
	 */
	public static void portStart(IceHW.DMAStruct dma) {
		int ctl, j;
		int side = getside(dma);
		int ro = arBus(16809984);
		int r = (ro | dma.enb);
		// Each group switches on only when it was off in ro and becomes needed in r.
		if ((r & 0x40003A00) != 0 && (ro & 0x40003A00) == 0) awBus(0x40000000, 1);
		if ((r & 0x8000C500) != 0 && (ro & 0x8000C500) == 0) awBus(0x80000000, 1);
		if ((r & 0x1200) != 0 && (ro & 0x1200) == 0) awBus2z(0x40000010);
		if ((r & 0x2800) != 0 && (ro & 0x2800) == 0) awBus2z(0x40000014);
		if ((r & 0x4100) != 0 && (ro & 0x4100) == 0) awBus2z(0x80000010);
		if ((r & 0x8400) != 0 && (ro & 0x8400) == 0) awBus2z(0x80000014);
		ctl = arMem(-50200652) & ~0xF0;
		j = (r & 0x4045153) != 0 ? 1 : 0;
		// Sets 0x20 when exactly one of the two group masks has bits in r.
		if (j != ((r & 0x808A8AC) != 0 ? 1 : 0)) ctl |= 0x20;
		if ((r & 0x400000) == 0 || (r & 0x800000) == 0) ctl |= 0x80;
		if ((dma.mcfg & 0x200000) != 0) {
			ctl |= 0x20;
			if ((r & 0x99) != 0) ctl |= 0x40;
		}
		if ((dma.flags & 0x80000000) != 0) {
			if (dma.dir > 0) {
				ctl |= 0x200000;
			}
			else {
				awMem((dma.cindp ^ 0x10) << 2, (dma.todo == 1 ? 0 : dma.haddr));
				ctl |= 0x100000;
			}
		}
		ctl |= 16;																						// start
		awMem(-50200652, ctl);
		awBus(16809988, ctl);
		j = 67108868;
		if (side == 2) j = 134217732;
		int gmcfg = arMem(-50200592);
		// A pending gmcfg makes a zero write to j-3 before the read at j. gmcfg is applied after
		// the ports are enabled and then cleared.
		if (gmcfg != 0) awBus(j - 3, 0);
		r = arBusSync(j);
		if (side == 3 && (dma.mcfg & 0x80000000) != 0) r += arBus(134217732);
		awBus(16809992, dma.enb);																		// enable DMA ports
		writemod(gmcfg);
		awMem(-50200600, r);
		awMem(-50200592, 0);
		dma.stat = 1;																					// started
		if (dma.dir < 0) updateHIP(dma, 0);
		else {
			if (dma.todo > 0 || dma.todo == -17) dma.alg = 1;
			if (dma.todo == -11) {
				dma.stat = -1;
				dma.todo = 1;
			}
		}
	}

	public static void portStop(IceHW.DMAStruct dma) {
		int r;
		int enb = dma.enb;																				// enabled queues
		int side = getside(dma);
		int ro = arBus(16809984);
		// An output with alg set and no feed is stopped in two passes: it first publishes cindex,
		// then returns while its enables are still live.
		if (dma.dir > 0 && dma.alg > 0 && dma.feed == 0) {
			if (dma.alg == 1) {
				dma.alg = 2;
				awMem((dma.cindp + 1) << 2, (dma.cindex << 2));
			}
			if ((enb & arBus(16809984)) != 0) return;
		}
		dma.stat = 0;
		// stat is zeroed first, so getenb leaves this entry out; r ^ ro then keeps bits still used
		// elsewhere from being disabled.
		r = getenb();																					// recheck actual
		enb &= (r ^ ro);
		if ((r & 0x40003A00) == 0 && (ro & 0x40003A00) != 0) awBus(0x40000000, 0);
		if ((r & 0x8000C500) == 0 && (ro & 0x8000C500) != 0) awBus(0x80000000, 0);
		awBus(side == 2 ? 0x8000001 : 0x4000001, 0);
		awBus(16809996, enb);																			// disable DMA ports
		if (side == 3) side = 1;
		// Side 3 is treated as 1, and the saved config for the side is rewritten through writemod.
		r = arMem(-50200592 + (side << 2));
		writemod(r);
		updateHIP(dma, 0);
	}

	/**
	 * Walks the queue from its start to the zero entry and ORs the enb of every entry with nonzero
	 * stat.
	 */
	public static int getenb() {
		int enb = 0;
		int stkloc, i = -50201088;
		IceHW.DMAStruct dma;
		
		while (true) {
			stkloc = arMem(i);
			if (stkloc == 0) break;
			stkloc <<= 2;
			dma = (IceHW.DMAStruct)getObjectAt(stkloc);
			if (dma.stat != 0) enb |= dma.enb;
			i += 4;
		}
		return enb;
	}
	
	public static int getside(IceHW.DMAStruct dma) {
		// Takes mcfg bits 28-29; zero falls back to the port's parity, where odd gives 1 and even
		// gives 2.
		int side = (dma.mcfg >> 28) & 0x3;
		if (side == 0) {
			if ((dma.port & 1) != 0) side = 1;
			else side = 2;
		}
		return side;
	}

	public static void updateHIP(IceHW.DMAStruct dma, int index) {
		// Index pointers at or below 163840 are skipped; others are written at word address hindp.
		if (dma.hindp <= 163840) return;
		awBus(dma.hindp << 2, index);
	}
	
	public static void unlockDMA(IceHW.DMAStruct dma) {
		int mcsr = arBus(33554504);
		if ((mcsr & 0x10) != 0) {
			mcsr &= ~0x10;
			awBus(33554504, mcsr);
		}
		dma.todo = 0;
	}

	/**
	 * ORs the mcfg of active entries whose mcfg has any bit of side << 28. Example: side 1 uses
	 * mask 0x10000000.
	 */
	public static int adon_mstat(int side) {
		int mcfg = 0;
		int mask = side << 28;
		int stkloc, i = -50201088;
		IceHW.DMAStruct dma;

		while (true) {
			stkloc = arMem(i);
			if (stkloc == 0) return mcfg;
			stkloc <<= 2;
			dma = (IceHW.DMAStruct)getObjectAt(stkloc);
			if (dma.stat != 0 && (dma.mcfg & mask) != 0) {
				mcfg |= dma.mcfg;
			}
			i += 4;
		}
	}

	public static int adon_nstat(int dmac) {
		int stat = 0;
		int stki = (159744 + (dmac - 1) * 48) << 2;
		int stkloc, i = -50201088;
		int mask;
		IceHW.DMAStruct dma;

		while (true) {
			stkloc = arMem(i);
			if (stkloc == 0) return stat;
			stkloc <<= 2;
			dma = (IceHW.DMAStruct)getObjectAt(stkloc);
			if (stkloc == stki) {
				stat |= (dma.dec - 1);
				if (dma.todo != 0) stat |= 0x8000;
			}
			else if (dma.master == dmac) {
				// Other entries mastered by dmac set bit 16 + ((port-1) >> 1). Example: port 5
				// sets bit 18.
				mask = ((dma.port - 1) >> 1) & 0xF;
				stat |= (1 << (16 + mask));
			}
			i += 4;
		}
	}
	
	public static int wait4route(int a_mask) {
		int rval = 0;
		// Polls until the mask bits clear and returns the poll count, with udelay(10) added after
		// 4096 polls and -1 after 0xFFF0.
		while ((arBus(16809984) & a_mask) != 0) {
			if (rval > 0xFFF0) return -1;
			if (rval > 4096) udelay(10);
			rval++;				
		}
		return rval;
	}

	public static int wait4dma(int tmask) {
		int rval = 0;
		int dm;
		while (true) {
			dm = arBus(33554504);
			if ((dm & tmask) == 0) break;
			// Same polling limits as wait4route, but status bit 0x80 also ends the wait.
			if ((dm & 0x80) != 0) break;
			if (rval > 0xFFF0) return -1;
			if (rval > 4096) udelay(10);
			rval++;
		}
		return rval;
	}

	public static void initMC() {
		memz(0, 8191);																					// clear core 
		resetDMA();
	}

	public static void wfifo(int addr, int count) {
		int i, stat, data, dram;
		int rmax = 64;
		
		// Only addresses above 1MB with the sign bit clear use staging: a 64-byte fetch (ioctl
		// 0x10040) comes before each group of 16 words, then reads go through -50200768.
		dram = addr & ~0xFFFFF;

		maddr = (dram > 0 ? -50200768 : addr);
		for (i = 0; i < count; ) {
			stat = arBusSync(33554504);
			// Each word waits for status bit 0x10000000 to clear before it is pushed.
			if ((stat & 0x10000000) == 0) {
				if (dram > 0) {
					if ((i & 15) == 0) {
						maddr = -50200768;
						ioadr = addr;
						ioctl = 0x10040;
						addr += rmax;
						maddr = -50200768;
					}
				}
				data = mdata;
				awBus(33554432, data);																	// data to fifo
				i++;
			}
		}
	}

	public static void rfifo(int addr, int count) {
		int i, stat, data, dram;
		int rmax = 64;
		
		dram = addr & ~0xFFFFF;

		maddr = (dram > 0 ? -50200768 : addr);
		for (i = 0; i < count; ) {
			stat = arBusSync(33554504);
			// Mirrors wfifo: each word waits for bit 0x8000000 to clear, and the 64-byte flush
			// (ioctl 0x20040) happens after every 16 words are stored.
			if ((stat & 0x8000000) == 0) {
				data = arBus(33554432);																	// data from fifo
				mdata = data;
				i++;
				if (dram > 0) {
					if ((i & 15) == 0) {
						maddr = -50200768;
						ioadr = addr;
						ioctl = 0x20040;
						addr += rmax;
						maddr = -50200768;
					}
				}
			}
		}
	}
	
	protected static void writemod(int iom) {
		if (iom == 0) return;
		// Bits 28-29 pick a 1 << 26 block at offset 0x400000. Example: 0x20000005 goes to
		// 0x8400000. A zero iom does nothing.
		int addr = ((iom >> 28) & 3) << 26;
		addr |= 0x400000;
		awBus(addr, iom);
	}

	protected static int readmod(int iom) {
		if (iom == 0) return 0;
		int addr = ((iom >> 28) & 3) << 26;
		addr |= 0x400000;
		return arBus(addr);
	}
	
	public static int dojtag(int tms, int tdi, int ena) {

		int tdo = tdi;

		awBus(0x800000, tms);																			// TMS
		awBus(0x800004, tdi);																			// TDI
		awBus(0x800008, ena);
		while ((arBus(0x80000C) & 1) != 0);																// wait for ready
		// Only enables with bits in 0xF00 capture TDO; otherwise tdi is echoed back.
		if ((ena & 0xF00) != 0) tdo = arBus(0x800000);													// capture TDO
		return tdo;
	}

	public static int dompio(int addr, int data, int len) {
		int sel, i, k = 0;
		int uaddr;
		
		// Bits 24-31 select the line, bits 17-23 the device address, and bit 15 adds a middle
		// address byte from bits 8-14.
		sel = (addr >> 24) & 0xFF;
		uaddr = (addr >> 16) & 0xFE;
		mpc_ssa(sel, 1);
		mpc_dwr(sel, uaddr);																			// address bytes
		if ((addr & 0x8000) != 0) mpc_dwr(sel, (addr >> 8) & 0x7F);
		mpc_dwr(sel, addr & 0xFF);

		if (len < 0) {																					// negative == read
			// A read sends a repeated start with the address's low bit set and collects the bytes
			// least significant first. Example: -2 gives b0 | b1 << 8.
			len = -len;
			data = 0;
			mpc_ssa(sel, -1);
			mpc_ssa(sel, 1);
			mpc_dwr(sel, uaddr | 1);
			for (i = 0; i < len; i++) {
				k = (i == (len - 1)) ? 1 : 0;															// NACK last byte
				data |= (mpc_drd(sel, k) << (i << 3));
			}
		}
		else {
			if (len > 0) {																				// write data
				// Writes send len bytes least significant first; a zero len sends only the address
				// bytes.
				for (i = 0; i < len; i++) {
					mpc_dwr(sel, data);
					data >>= 8;
				}
			}
		}
		
		mpc_ssa(sel, -1);																				// close
		
		return data;
	}
	
	// dir > 0 writes the line state, otherwise reads it
	
	public static int mpc_acc(int sel, int data, int dir) {
		if (dir > 0) awBus(0x80000C, (sel << 4) | data);
		else data = (arBus(0x80000C) >> (sel + 8));
		udelay(3);
		return data;
	}
	
	public static void mpc_ssa(int sel, int mode) {
		if (mode > 0) {
			// start cond
			mpc_acc(sel, 0x0f, 1);
			mpc_acc(sel, 0x0d, 1);
		}
		else {
			if (mode < 0) {
				// stop cond
				mpc_acc(sel, 0x0d, 1);
				mpc_acc(sel, 0x0f, 1);
			}
			else {
				mpc_acc(sel, 0x05, 1);
			}
		}
	}
	
	public static void mpc_dwr(int sel, int data) {
		int i, j;
		
		mpc_acc(sel, 0x0c, 1);
		// Each bit is driven on value 2, most significant first, and clocked by toggling bit 0
		// from 0x0c to 0x0d and back; the ninth clock after the loop samples nothing.
		for (i = 0; i < 8; i++) {
			j = (data & 0x80) != 0 ? 2 : 0;																// select MSB
			mpc_acc(sel, (0x0c | j), 1);
			mpc_acc(sel, (0x0d | j), 1);
			mpc_acc(sel, (0x0c | j), 1);
			data <<= 1;																					// shift data
		}
		mpc_acc(sel, 0x04, 1);
		mpc_acc(sel, 0x05, 1);
		mpc_acc(sel, 0x0c, 1);
	}
	
	public static int mpc_drd(int sel, int nack) {
		int i, j;
		int data = 0;
		
		for (i = 0; i < 8; i++) {
			mpc_acc(sel, 0x04, 1);
			mpc_acc(sel, 0x05, 1);
			j = mpc_acc(sel, 0x00, -1);
			if ((j & 0x2) != 0) data |= (1 << (7 - i));													// MSB first
		}
		// After eight bits sampled from value 2 of the read, the ninth clock drives 2 only when
		// nack is set.
		j = nack != 0 ? 2 : 0;																			// drive if NACKing
		mpc_acc(sel, 0x04, 1);
		mpc_acc(sel, (0x0c | j), 1);
		mpc_acc(sel, (0x0d | j), 1);
		mpc_acc(sel, (0x0c | j), 1);
		mpc_acc(sel, 0x0c, 1);
		
		return data;
	}

	protected static int dmaSync(int addr) {
		// Selects addr, then returns the difference of two successive mdata reads.
		maddr = addr;
		int data = mdata;
		data -= mdata;
		return data;
	}

	protected static void reset() {
		// The all-ones write clears route status, and the zero mailbox word keeps its top byte
		// from being 0x55.
		awBus(16809984, 0xFFFFFFFF);
		awBus(16810000, 0);
		dmaqp = -50201088;																				// reset QP
		awMem(dmaqp, 0);
		awMem(-50331648, 0);																			// no message queued
		runMode = 0;
	}

	protected static void resetDMA() {
		int i;
		
		awBus(16809984, -1);
		udelay(20);
		awBus(16809984, -1);
		// Resets 8 input and 8 output engines (two-word slots, i << 3) and 32 one-word table
		// entries.
		for (i = 0; i < 8; ++i) {
			setupDMAi(i, 0, 0);
		}
		for (i = 0; i < 8; ++i) {
			setupDMAo(i, 0, 0);
		}
		for (i=0; i < 32; ++i) {
			setupDMAt(i, 0);
		}
		awBus(16809988, 0);
	}

	static void setupDMAo(int i, int cur_addr, int cfg_addr) {
		maddr = -41926848 + (i << 3);
		mdata = cur_addr;
		mdata = cfg_addr;
	}
	
	static void setupDMAi(int i, int cur_addr, int cfg_addr) {
		maddr = -41926912 + (i << 3);
		mdata = cur_addr;
		mdata = cfg_addr;
	}

	static int getDMAi(int i) {
		maddr = -41926912 + (i << 3);
		return mdata;
	}

	static void setupDMAt(int i, int cur_addr) {
		maddr = -41943040 + (i << 2);
		mdata = cur_addr;
	}
	
	protected static int user2jcmd(int jsel) {
		// Bits 30-31 become icl 0, 4, 8 or 12. 12 returns a fixed word; otherwise 16323 is shifted
		// by 22-icl. Example: icl 4 shifts by 18.
		int icl = (jsel >> 27) & 0xC;
		if (icl == 12) return -265289728;
		int jcbs = 22 - icl;
		return 16323 << jcbs;
	}

	public static void processMessages() {
		int data, node, head, size, func, olen, port, route;
		int addr, type;

		maddr = -50331644;
		node = mdata;
		head = mdata;
		addr = mdata;
		
		// func is the low 6 bits and olen is a byte count in bits 16-31; the payload starts at
		// -50331632.
		func = head & 63;
		olen = (head >> 16) & 65535;
		size = olen >> 2;
		data = -50331632;																				// message location
		switch (func) {
		case 1:
			busr(addr, data, size);
			break;
		case 2:
			busw(addr, data, size);
			// Write-type functions set olen to 0, so no reply bytes are reported.
			olen = 0;
			break;
		case 3:
			memr(addr, data, size);
			break;
		case 4:
			memw(addr, data, size);
			olen = 0;
			break;
		case 6:
			initAlgorithm();
			break;
		case 7:
			modifyAlgorithm(data, size);
			break;
		case 8:
		case 9:
			port = addr & 0xffff;
			type = addr >> 16;
			// Ops 8 and 9 read the route mask as the fourth mailbox word.
			route = mdata;
			if (func == 8) openAlgorithm(port, type, route);
			else closeAlgorithm(port, type, route);
			break;
		case 14:
			busrwm(addr, data, size);
			break;
		case 15:
			memi(data, size);
			olen = 0;
			break;
		default:
			break;
		}
		maddr = -50331648;
		// The top byte becomes 0xAA, so run does not see 0x55 again. Example: olen 16 gives
		// 0xAA0010AA.
		mdata = 0xAA0000AA | (olen << 8);
	}
	
	
	public static void initAlgorithm() {
		resetDMA();
		runMode = 0;
	}
	
	public static void openAlgorithm(int port, int type, int route) {
		awBus(16809992, route);																			// enable DMA ports
	}

	public static void processAlgorithm() {
	}
	
	public static void closeAlgorithm(int port, int type, int route) {
		awBus(16809996, route);																			// disable DMA ports
		// Once no route stays enabled, all engines are reset.
		if (arBus(16809984) == 0) resetDMA();															// all gone ?
	}
	
	public static void modifyAlgorithm(int data, int size) {
	}
	
	protected static void awBus2z(int addr) {
		saddr = addr;
		sdata = 0;
		saddr = addr + 8;
		sdata = 0;
	}

	public static int adon_tc(int dmap, int port, int mode) {
		IceHW.DMAStruct dma = (IceHW.DMAStruct)getObjectAt(dmap);
		int base, stat, reg;
		int total = 0;
		// Bit 31 of mcfg tries block 0x4400000 first and falls back to 0x8400000 with total preset
		// to 0x80. A base whose status lacks 0x80 returns 0.
		if ((dma.mcfg & 0x80000000) != 0) {
			base = 0x4400000;
			stat = arBus(base + 0);
			if ((stat & 0x80) == 0) 	{
				base = 0x8400000;
				total = 0x80;
			}
		}
		else base = 0x400000 | ((port & 1) != 0 ? 0x4000000 : 0x8000000);
		stat = arBus(base + 0);
		if ((stat & 0x80) == 0) return 0;

		int cindex = dma.cindex;
		int ccycle = dma.ccycle;
		int hindex = dma.hindex;
		int hcycle = dma.hcycle;

		// The snapshot is written in this order: cindex, ccycle, hcycle, the module words, then
		// hindex.
		maddr = -50200640;  
		mdata = cindex; 
		mdata = ccycle; 
		mdata = hcycle; 
		if (mode == 7) {
			reg = base + 128 + 8;
			if ((stat & 0x40) == 0) reg += 64;
			int width = 3 & arBus(reg);
			reg += 4; mdata = arBus(reg);
			reg += 4; mdata = arBus(reg);
			reg += 4; mdata = arBus(reg);
			reg += 4; total += arBus(reg); 	// total
			// Scales total by width. Example: total 0x80+100 = 228 at width 1 gives 912.
			if (width == 0) total <<= 3;
			else if (width == 1) total <<= 2;
			else total <<= 1;
			mdata = total;
		}
		else {
			reg = base + 32;
			if ((stat & 0x40) == 0) reg += 16;
			mdata = arBus(reg);
			reg += 4; mdata = arBus(reg);
			reg += 4; mdata = arBus(reg);
			reg += 4; mdata = arBus(reg);
			reg += 4;
		}
		mdata = hindex;
		return stat;
	}
	
	public static int adon_rdiob(int addr, int data, int len) {
		int jsel, i, j;
		int result = 0;
		
		jsel = addr & 0xFFFF0000;
		addr = addr & 0xFFFF;
		
		// Bit 28 of jsel selects the memory path, and g2 is set when jsel bits 16-18 exceed 2.
		boolean g2 = (((jsel >> 16) & 0x7) > 2);

		if ((jsel & (1 << 28)) != 0) {
			if (addr == 0) {
				result = arMem(baddr); baddr += 4;
			}
		}
		else {
			i = 0;
			dojtag(0x380000DF, user2jcmd(jsel), (jsel | 0xF));										// IR
			if (g2) j = 0x60002 | ((addr & 0xFF00) << 12) | ((addr & 0xFF) << 4);
			else j = 0xE000300 | (addr >> 8) | ((addr & 0xFF) << 16);									// DR addr hi:lo
			dojtag(0, j, (jsel | 0xF));
			do {
				if (g2) j = 9;
				else j = i + 1 == len ? 0x500 : 0xc00;													// DR
				j = dojtag(0, j, jsel | 0x303);
				if (g2) j >>= 8;
				result |= (((j & 0xFF) << (i << 3)));
			} while (++i < len);
			dojtag(0xFF, 0, (jsel | 1));
		}
		
		return result;
	}
	
	public static int adon_wriob(int addr, int data, int len) {
		int i = 0;
		int j;
		int jsel;
		int result = data;
		
		jsel = addr & 0xFFFF0000;
		addr = addr & 0xFFFF;
		
		boolean g2 = (((jsel >> 16) & 0x7) > 2);

		if ((jsel & (1 << 28)) != 0) {
			// On the memory path only registers 4, 12 and 0 act; other addresses are ignored.
			if (addr == 4 || addr == 12) {
				baddr = data;
			}
			else {
				if (addr == 0) { awMem(baddr, data); baddr += 4;}
			}
		}
		else {
			i = 0;
			dojtag(0x380000DF, user2jcmd(jsel), (jsel | 0xF));										// IR
			if (g2) j = 0x60002 | ((addr & 0xFF00) << 12) | ((addr & 0xFF) << 4);
			else j = 0x2000300 | (addr >> 8) | ((addr & 0xFF) << 16);									// DR addr hi:lo
			dojtag(0, j, (jsel | 0xF));
			do {
				if (g2) j = 8 | ((data & 0xFF) << 4);
				else j = 0x800 | (data & 255);															// DR
				// One data byte is shifted per DR, least significant first; the original data is
				// returned.
				dojtag(0, j, (jsel | 3));
				data >>= 8;
			} while (++i < len);
			dojtag(0xFF, 0, (jsel | 1));
		}
		
		return result;
	}
}
