/*
 * Moves items from a stack into the player's inventory through caller-supplied callbacks.
 * transferItem buys from a neutral NPC's slot through PurchaseHelper, wiring the caller's limit,
 * price, space, credit and add functions into its interfaces. It then clears an emptied slot and
 * reports the outcome with floating text and sounds. The other two methods take from a stack via
 * StackTransfer without payment and signal when the source is used up.
 */
package game.render;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/*
	Переносит предмет из инвентаря NPC‑цели в игрока с учётом лимита количества
	и необходимого credits/capacity.
*/
public final class ItemTransfer2{
	@FunctionalInterface
	public interface Spender{
		boolean spend(int amount);
	}
	
	@FunctionalInterface
	public interface Emitter{
		/**
		 * Shows text at a world position in the given red, green and blue.
		 */
		void emit(float x, float y, String text, float r, float g, float b);
	}
	
	@FunctionalInterface
	public interface SoundPlayer{
		void play(GameObject object, String key);
	}
	
	private ItemTransfer2(){
	}
	
	public static boolean transferItem(GameObject e, int slotIndex, int takeMax, BiFunction<Item, Integer, Integer> addFn, Function<Item, Integer> countLimitFn, Function<Item, Integer> priceFn, BiFunction<Item, Integer, Integer> spaceFn, IntSupplier creditsRead, Spender spender, Consumer<Integer> onOffloaded, Emitter emitter, SoundPlayer snd){
		// Only a neutral NPC with a valid slot index can be bought from. The required callbacks
		// must be present, while onOffloaded, emitter and snd may be null.
		if(e == null || e.kind != EntityType.NPC || e.team != Faction.NEUTRAL || e.slots == null || slotIndex < 0 || slotIndex >= e.slots.length) return false;
		if(addFn == null || countLimitFn == null || priceFn == null || spaceFn == null || creditsRead == null || spender == null) return false;
		
		ItemStack st;
		
		if((st = (e.slots[slotIndex])) == null || st.isEmpty()) return false;
		
		final ItemStack stack = st;
		final Item it = stack.type;
		// Limit and price are floored at 1, so a callback returning 0 still yields 1 for each.
		final int limit = Math.max(1, countLimitFn.apply(it));
		final int creditPerItem = Math.max(1, priceFn.apply(it));
		// Free capacity is queried by asking spaceFn about an amount of 0.
		final PurchaseHelper.CapacityCheck freeCapacity = type -> spaceFn.apply(type, 0);
		final PurchaseHelper.CreditSource credits = creditsRead::getAsInt;
		final PurchaseHelper.CreditSpender spend = spender::spend;
		final PurchaseHelper.StackAdder add = addFn::apply;
		final PurchaseHelper.PurchaseOutcome out = PurchaseHelper.purchase(stack, takeMax, limit, creditPerItem, freeCapacity, credits, spend, add);
		final int bought = out.bought;
		final int spent = out.spent;
		
		// Slot is cleared when the purchase left the stack empty, so later reads see null rather
		// than an empty stack.
		if(stack.isEmpty()){
			e.slots[slotIndex] = null;
		}
		
		if(emitter != null){
			if(out.result == PurchaseHelper.PurchaseResult.NO_SPACE){
				emitter.emit(e.x, e.y + e.height + 0.44f, "NO SPACE", 0.96f, 0.66f, 0.22f);
			}else if(out.result == PurchaseHelper.PurchaseResult.NEED_CREDITS){
				emitter.emit(e.x, e.y + e.height + 0.44f, "NEED " + creditPerItem + " CR", 0.96f, 0.34f, 0.34f);
			}
		}
		
		// onOffloaded receives the credits spent, floored at 0.
		if(bought > 0){
			if(onOffloaded != null){
				onOffloaded.accept(Math.max(0, spent));
			}
			
			if(snd != null){
				snd.play(e, "chest_transfer");
			}
			
			if(emitter != null){
				emitter.emit(e.x, e.y + e.height + 0.44f, "+" + it.getDisplayName(), 0.52f, 0.92f, 0.54f);
			}
			
			return true;
		}
		
		// Nothing was bought but credits were reported spent, so only the close sound plays and
		// the call returns false.
		if(spent > 0 && snd != null){
			snd.play(e, "chest_close");
		}
		
		return false;
	}
	
	public static boolean transferFromSupplier(GameObject e, Supplier<ItemStack> stackSupplier, Consumer<ItemStack> onExhausted, BiFunction<Item, Integer, Integer> addFn, SoundPlayer snd){
		if(stackSupplier == null || onExhausted == null || addFn == null) return false;
		
		ItemStack st;
		
		if((st = (stackSupplier.get())) == null || st.isEmpty()) return false;
		
		final StackTransfer.Extraction ex = StackTransfer.extractFor(st, addFn::apply);
		
		if(ex.moved <= 0) return false;
		
		// onExhausted is passed null, not the stack.
		if(ex.exhausted) onExhausted.accept(null);
		if(e != null && snd != null) snd.play(e, "chest_transfer");
		
		return true;
	}
	
	public static boolean transferWithCallback(ItemStack st, Runnable onExhausted, GameObject e, BiFunction<Item, Integer, Integer> addFn, SoundPlayer snd){
		if(st == null || st.isEmpty() || addFn == null) return false;
		
		final StackTransfer.Extraction ex = StackTransfer.extractFor(st, addFn::apply);
		
		if(ex.moved <= 0) return false;
		
		// Unlike in transferFromSupplier, the exhaustion callback here is optional.
		if(ex.exhausted && onExhausted != null) onExhausted.run();
		if(e != null && snd != null) snd.play(e, "chest_transfer");
		
		return true;
	}
}
