/*
 * Holds ten ordinal-indexed case tables over ApiError, MatchKind, RideType, RideState and
 * RideOffer.OfferStatus, all built in one static block when the class is initialized. Each table
 * numbers its listed constants from 1 in the order written and leaves all others at 0. Several
 * enums have more than one table with different contents, so a reader must pick the exact field.
 * The same constant can carry different numbers in different tables.
 */
package com.zalretro.passenger.ui.activity.matching;

import com.zalretro.common.model.RideState;
import com.zalretro.passenger.config.ApiError;
import com.zalretro.passenger.model.RideType;
import com.zalretro.passenger.ride.RideOffer;
import com.zalretro.passenger.ui.view.matching.model.MatchKind;

/** SwitchMaps used by the matching screen. */
public final class MatchingSwitchMap {
    /**
     * Only this first ApiError table is allocated in its field initializer. The other nine fields
     * are blank finals that the static block must assign exactly once.
     */
    public static final int[] $SwitchMap$com$zalretro$passenger$model$booking$RideError = new int[ApiError.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$matching$MatchView$MatchKind;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$RideType;
    public static final int[] $SwitchMap$com$zalretro$common$model$RideState;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$pool$PoolOffer$Status;
    public static final int[] $SwitchMap$com$zalretro$common$model$RideState$;
    public static final int[] $SwitchMap$com$zalretro$common$model$RideState$$;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$booking$RideError$;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$RideType$;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$booking$RideError$$;

    static {
        // Only the two pool fixed-price errors are set, as 1 and 2. The second ApiError table
        // below holds the same two entries.
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[ApiError.POOL_FIXED_PRICE_DISABLED.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[ApiError.POOL_FIXED_PRICE_OVERFLOW.ordinal()] = 2;
        // MatchKind table: the future classic match gives 1, the plain classic match 2 and the
        // pool match 3.
        $SwitchMap$com$zalretro$passenger$ui$view$matching$MatchView$MatchKind = new int[MatchKind.values().length];
        $SwitchMap$com$zalretro$passenger$ui$view$matching$MatchView$MatchKind[MatchKind.MATCH_KIND_CLASSIC_FUTURE.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$view$matching$MatchView$MatchKind[MatchKind.MATCH_KIND_CLASSIC.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$ui$view$matching$MatchView$MatchKind[MatchKind.MATCH_KIND_POOL.ordinal()] = 3;
        // Three single-entry tables follow: SPLYT maps to 1 for RideType, ON_BOARD to 1 for
        // RideState and ACCEPTED to 1 for RideOffer.OfferStatus. Every other constant in each
        // table reads 0.
        $SwitchMap$com$zalretro$passenger$model$entity$RideType = new int[RideType.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$RideType[RideType.SPLYT.ordinal()] = 1;
        $SwitchMap$com$zalretro$common$model$RideState = new int[RideState.values().length];
        $SwitchMap$com$zalretro$common$model$RideState[RideState.ON_BOARD.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$pool$PoolOffer$Status = new int[RideOffer.OfferStatus.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$pool$PoolOffer$Status[RideOffer.OfferStatus.ACCEPTED.ordinal()] = 1;
        // The second RideState table covers seven states, from IDLE as 1 to SEARCHING_FOR_DRIVER
        // as 7. ON_BOARD is not among them, so it reads 0 here although it is 1 in the first
        // table.
        $SwitchMap$com$zalretro$common$model$RideState$ = new int[RideState.values().length];
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.IDLE.ordinal()] = 1;
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.ON_BOARD_POOL_OFFER_RECEIVED.ordinal()] = 2;
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.CONSIDERING_POOL_OFFER.ordinal()] = 3;
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.ON_BOARD_POOL_OFFER_SENT.ordinal()] = 4;
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.WAITING_FOR_POOL_ANSWER.ordinal()] = 5;
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.WAITING_FOR_DRIVER.ordinal()] = 6;
        $SwitchMap$com$zalretro$common$model$RideState$[RideState.SEARCHING_FOR_DRIVER.ordinal()] = 7;
        // The third RideState table sets only the two pool-answer states. CONSIDERING_POOL_OFFER
        // is 1 here but 3 in the second table, because numbering starts over in each table.
        $SwitchMap$com$zalretro$common$model$RideState$$ = new int[RideState.values().length];
        $SwitchMap$com$zalretro$common$model$RideState$$[RideState.CONSIDERING_POOL_OFFER.ordinal()] = 1;
        $SwitchMap$com$zalretro$common$model$RideState$$[RideState.WAITING_FOR_POOL_ANSWER.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$ = new int[ApiError.values().length];
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$[ApiError.POOL_FIXED_PRICE_DISABLED.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$[ApiError.POOL_FIXED_PRICE_OVERFLOW.ordinal()] = 2;
        // The second RideType table sets CLASSIC to 1 and SPLYT to 2, whereas the first gives
        // SPLYT 1 and CLASSIC 0.
        $SwitchMap$com$zalretro$passenger$model$entity$RideType$ = new int[RideType.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$RideType$[RideType.CLASSIC.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$RideType$[RideType.SPLYT.ordinal()] = 2;
        // The third ApiError table covers booking and payment errors: PREBOOK_CONFLICT 1,
        // OUTSTANDING_PAYMENT 2, REJECTED_PAYMENT_METHOD 3 and PAYMENT_METHOD_DECLINED 4. The pool
        // fixed-price errors read 0 in this table.
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$$ = new int[ApiError.values().length];
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$$[ApiError.PREBOOK_CONFLICT.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$$[ApiError.OUTSTANDING_PAYMENT.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$$[ApiError.REJECTED_PAYMENT_METHOD.ordinal()] = 3;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError$$[ApiError.PAYMENT_METHOD_DECLINED.ordinal()] = 4;
    }
}
