import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

// Background simulation tick loop that changes the pet's vital stats over time.
// Implements a small state machine (happy/sad/hungry/naughty/weak/egg/hatched/sleep) and
// handles egg incubation, offline progression, and persistence to RecordStore.
public final class PetSimulation implements Runnable
{
	// Animation resource paths per state, indexed by 'state' below.
	public static final String[] statePaths = {
													"/happy",
													"/sad",
													"/hungry",
													"/naughty",
													"/weak",
													"/egg",
													"/hatched",
													"/sleep",

												};

	// Milliseconds between simulation ticks and thread loop sleep interval.
	private int tickInterval = 20 * 1000 * 1;

	// Skips simulation ticks while true; never set in this class.
	private boolean paused = false;

	private volatile Thread thread = null;

	// State codes: 0=happy, 1=sad, 2=hungry, 3=naughty, 4=weak, 5=egg, 6=hatched, 7=sleep.
	private int state = 5;
	private String name = "";
	private int age = 0;
	private int weight = 0;
	// -1 = not yet chosen (egg stage), 0 = boy, other = girl.
	private int gender = -1;
	
    // Stat values are stored in "fixed thousands" units: 1000000 == 100%, allowing integer-only maths.
	private int happiness = 1000000;
	private int hunger = 600000;
	private int hygiene = 800000;
	private int strength = 600000;
	private int health = 1000000;
	private int money = 0;
	
	// Per-tick deltas, precomputed in the constructor from the tick interval.
	private int hungerGain = 0;
	private int happinessLoss = 0;
	private int strengthLoss = 0;
	private int hygieneLoss = 0;
	private int healthLoss = 0;
	
	private long bornTime = 0;
	private long lastSimTime = 0;
	private long hatchTime = 0;
	private boolean clockPending = false;
	private boolean firstFeedingDone = false;
	
	// One count per shop item index.
	private int[] itemCounts = new int[40]; 

    private ResourceLoader resources = null;

    // Creates a new egg and primes the per-tick stat deltas so that hunger fills over 1.5 days
    // and happiness, strength/hygiene and health drain over 2, 3 and 14 days respectively.
    public PetSimulation(ResourceLoader resources)
    {
    	this.resources = resources;
		bornTime = System.currentTimeMillis();
		// The egg hatches 2 + randomInt(3) minutes after creation.
		hatchTime = bornTime + ((2 + resources.randomInt(3)) * 60 * 1000);
		// mSecInDay is an int, so a period longer than 24 days would exceed Integer.MAX_VALUE in
		// these products.
		int mSecInDay = 24 * 60 * 60 * 1000;
		// With 20000 ms ticks a day has 4320 ticks. 1.5 days is 6480 ticks, giving hungerGain =
		// 154; 2 days gives happinessLoss = 115, 3 days gives 77 and 14 days gives healthLoss =
		// 16. Integer division truncates, so each full change takes slightly longer than its
		// nominal period.
		hungerGain = (1000000 / ((mSecInDay + (mSecInDay/2)) / tickInterval));    	
		happinessLoss = (1000000 / ((mSecInDay * 2) / tickInterval));
		strengthLoss = (1000000 / ((mSecInDay * 3) / tickInterval));
		hygieneLoss = (1000000 / ((mSecInDay * 3) / tickInterval));
		healthLoss = (1000000 / ((mSecInDay * 14) / tickInterval));    	
		
	    // Clears the item inventory on creation.
	    for (int i = 0; i < itemCounts.length; i++)
	    {
	    	itemCounts[i] = 0;
	    }    

    }

    // Advances the simulation by a single in-game tick interval.
    public final void simulateOnce()
    {
    	simulate(1, 0);    	
    }
    
    // Advances the simulation num ticks forward in time.
    // This can be used for offline progression (num > 1) or general single-step simulation (num == 1).
    // Day/night cycle: between 08:00 and 19:59 local time, hunger/happiness/strength/hygiene change
    // at the full delta. Outside those hours the changes are reduced (a single tick keeps the full
    // rate for a naughty pet between 20:00 and midnight).
    public final void simulate(int num, long startTime)
    {
      if (resources.debugLog)
          resources.log("PetSimulation.simulate(" + num + ")", false);
    	
    	Calendar cal = Calendar.getInstance(); 

        // The batch replay walks its own clock from startTime, advancing 20 s per tick, because
        // only the hour of each replayed tick decides between the day and night rates.
        if (num > 1)
        { 
		  Date date = new Date(startTime);
		  cal.setTime(date);
		  
		   int hour = cal.get(Calendar.HOUR_OF_DAY);
		   int min = cal.get(Calendar.MINUTE);
		   int sec = cal.get(Calendar.SECOND);
		   
        	for (int i = 0; i < num; i++)
        	{
          	   sec += (tickInterval / 1000);
          	   	
          	   // One carry per field is enough while a tick is at most 60 s. The date is ignored,
          	   // so the hour simply wraps to 0.
          	   if (sec >= 60)
          	   {
          		   sec -= 60;
          		   min++;
          	   }
          	   
          	   if (min >= 60)
          	   {
          		   min-= 60;
          		   hour++;
          	   }
          	   
          	   if (hour >= 24)
          	   {
          		   hour= 0;
          	   }
          	   
              if (hour < 20 && hour >= 8)
              {
                  hunger += hungerGain;
                  happiness -= happinessLoss;
                  strength -= strengthLoss;
                  hygiene -= hygieneLoss;            	  
              }
              else if (hour >= 20 || hour < 8)
              {
                  // At night the replay halves the hunger gain and quarters the other losses; a
                  // live tick at night divides the happiness loss by three instead.
                  hunger += (hungerGain >> 1);
                  happiness -= (happinessLoss >> 2);
                  strength -= (strengthLoss >> 2);
                  hygiene -= (hygieneLoss >> 2);
              }

              // Neglect erodes health on every tick; the last one is checked below.
              if (i < num - 1 && isNeglected())
              {
                  health -= healthLoss;
              }
        	}
        	
        }
        else
        {
            if (
            		(state != 3
            		&& cal.get(Calendar.HOUR_OF_DAY) >= 20)
            		|| 
            		cal.get(Calendar.HOUR_OF_DAY) < 8
            		)
            {
                hunger += (hungerGain >> 1);
                happiness -= (happinessLoss / 3);
                strength -= (strengthLoss >> 2);
                hygiene -= (hygieneLoss >> 2);            	
            }
            else
            {
                  hunger += (hungerGain);
                  happiness -= (happinessLoss);
                  strength -= (strengthLoss);
                  hygiene -= (hygieneLoss);
            }
        	
        }
    	    	
    	// Prolonged neglect (hunger high, other stats depleted) erodes health.
    	if (isNeglected())
    	{
    		health -= healthLoss;
    	}    	
    	
        // Clamp each stat to its valid internal range.
    	if (hunger > 1000000)
    	{
    		hunger = 1000000;
    	}
    	
    	// Clamping runs once, after the whole batch, so values can pass their limits mid-replay.
    	// isNeglected() only tests one side of each limit, so its answer is the same either way.
    	if (happiness < 0)
    	{
    		happiness = 0;
    	}
    	
    	if (strength < 0)
    	{
    		strength = 0;
    	}
    	
    	if (hygiene < 0)
    	{
    		hygiene = 0;
    	}
    	
    	updateState();
    	
    }

  // Prolonged neglect: hunger high and the other stats depleted.
  private boolean isNeglected()
  {
	  return hunger > 800000 && strength < 300000 && hygiene < 300000 && happiness < 300000;
  }

  // Derives the displayed state from the stats, the time of day and the hatching progress.
  public final void updateState()
  {
	  Calendar cal = Calendar.getInstance();
	  // The state defaults to happy (0) when no stat crosses its threshold.
	  state = 0;
	  	
	  // Checked in order of priority: hunger, strength, hygiene, happiness.
	  if (hunger >= 500000)
	  {
		  state = 2;
	  }
	  else if (strength <= 400000)
	  {
		  state = 4;
	  }
	  else if (hygiene <= 400000)
	  {
		  state = 3;
	  }
	  else if (happiness <= 500000)
	  {
			state = 1;		  
	  }

	  // Sleeps at night, except a naughty pet before midnight.
      if (
    		  (state != 3
    		  && cal.get(Calendar.HOUR_OF_DAY) >= 20)
    		  || 
      		  cal.get(Calendar.HOUR_OF_DAY) < 8
      		 )
	  {
		  // Night and low health both override the stat-based state.
		  state = 7;				  
	  }
	  
	  if (health < 200000)
	  {
		  state = 7;
	  }

	  // A new pet starts with hunger at 600000, exactly this threshold, and hunger only grows
	  // until feed() runs. So the egg (5) or hatched (6) animation overrides every other state
	  // until the first feeding.
	  if (firstFeedingDone == false && hunger >= 600000)
	  {
		  
		  if (this.isHatched() && this.gender != -1)
		  {
			  state = 6;
		  }
		  else
		  {
			  state = 5;
		  }
		  
	  }
	  
	  
  }
  
  // Erases everything about the current pet and restarts from an egg.
  public final void reset()
  {
	  // The old thread exits when its current sleep ends and it sees it was replaced. The volatile
	  // field makes the new value visible to it.
	  stopTicking();
 
	  System.out.println("Resetting pet.");

	  state = 5;
      name = "";
      age = 0;
      weight = 0;
      this.gender = -1;

      happiness = 1000000;
      hunger = 600000;
      hygiene = 800000;
      strength = 600000;
      health = 1000000;   
      money = 0;
      
      firstFeedingDone = false;
      clockPending = false;
      
      bornTime = System.currentTimeMillis();
  	  // The new egg hatches after 20 seconds.
  	  hatchTime = bornTime + (1000 * 20);

	  lastSimTime = 0;
	 
	    // Clears the item inventory of the previous pet.
	    for (int i = 0; i < itemCounts.length; i++)
	    {
	    	itemCounts[i] = 0;
	    }    
	 
      // The blank pet is saved before ticking resumes, so a restart loads the new egg.
      saveState();
        
	  startTicking();    	    
  }

  // Applies the stat changes from feeding the pet 'percentage'% of full.
  public final void feed(int percentage)
  {
	  // Example: feed(50) lowers hunger by 100000 (10%), raises happiness by 25000 and strength by
	  // 10000. The /2 and /5 truncate, so feed(4) adds no strength.
	  hunger -= (percentage * 2) * 1000;
	  if (hunger < 0)
	  {
		  hunger = 0;
	  }
	  
	  happiness += (percentage / 2) * 1000;
	  if (happiness > 1000000)
	  {
		  happiness = 1000000;
	  }
	  
	  strength += (percentage / 5) * 1000;
	  if (strength > 1000000)
	  {
		  strength = 1000000;
	  }
	  
	  // Marks the first feeding as done.
	  firstFeedingDone = true;
	  
	  updateState();
		  
  }
 

// Applies the stat changes from playing with the pet 'percentage'% of full.
  public final void play(int percentage)
  {
	  // Example: play(50) adds 100000 happiness, 50000 hygiene, and 16000 each to strength and
	  // hunger.
	  happiness += percentage * 2000;
	  if (happiness > 1000000)
	  {
		  happiness = 1000000;
	  }

	  hygiene += percentage * 1000;
	  if (hygiene > 1000000)
	  {
		  hygiene = 1000000;
	  }

	  strength += (percentage / 3) * 1000;
	  if (strength > 1000000)
	  {
		  strength = 1000000;
	  }

	  hunger += (percentage / 3) * 1000;
	  if (hunger > 1000000)
	  {
		  hunger = 1000000;
	  }
	  
	  updateState();
	       
  }
  
  // Applies the stat changes from exercising the pet 'percentage'% of full.
  // Side effects on hygiene and hunger are smaller.
  public final void exercise(int percentage)
  {
	  strength += (percentage ) * 1000;
	  if (strength > 1000000)
	  {
		strength = 1000000;
	  }
	  
	  hygiene += (percentage / 2) * 1000;
	  if (hygiene > 1000000)
	  {
		  hygiene = 1000000;
	  }
	  
	  hunger += (percentage / 2) * 1000;
	  if (hunger > 1000000)
	  {
		  hunger = 1000000;
	  }
	  
	  updateState();
	       
  }  
  
  // Applies the stat changes from bathing the pet 'percentage'% of full.
  public final void bathe(int percentage)
  {
	  hygiene += (percentage * 2) * 1000;
	  if (hygiene > 1000000)
	  {
		  hygiene = 1000000;
	  }
	  
	  happiness -= (percentage) * 1000;
	  if (happiness < 0)
	  {
		  happiness = 0;
	  }  
	  
	  strength -= (percentage / 2) * 1000;
	  if (strength < 0)
	  {
		  strength = 0;
	  }  	  
	  
	  updateState();
	  
  }
  
   public final int getState()
   {
	   return state;
   }
   
   public final String getName()
   {
	   return name;
   }
   
   public final void setName(String name)
   {
	   this.name = name;
	   
	   // Any pet named "badbabu" triggers a cheat: 50k coins, hunger maxed, happiness, strength and hygiene zeroed.
			  if (name.equals("badbabu"))
		   {	
		       money = 50000;

			      happiness = 0;
			       hunger = 1000000;
			       strength = 0;
			       hygiene = 0;
		   }	   
   }
   
   public final int getGender()
   {
	   return gender;
   }
   
   public final void setGender(int gender)
   {
	   this.gender = gender;
	    // State 6 is set directly and lasts only until the next updateState() recomputes it.
	    state = 6; // switch to the 'hatched' state once born.
   }
   
/**
 * Get how long the pet's been alive for
 * - as a string.
 * 
 * @return		time period
 */
public final String getAgeDescription()
{
	if (!isHatched())
		return "Not born yet";

	// Calculate the difference between the current time and the pet's hatching time,
	// in seconds
	long diff = (System.currentTimeMillis() - hatchTime);
	diff = diff / 1000;

	// Break up the seconds difference into days, hours and minutes.
	long days = (diff / 86400);
	// Example: 90061 s is 1 day, leaving 3661 s, which is 1 h, leaving 61 s, which is 1 m, giving
	// "1d 1h 1m". Leftover seconds are dropped.
	diff -= (days * 24 * 60 * 60);

	long hours = (diff / 3600);
	diff -= (hours * 60 * 60);

	long minutes = (diff / 60);		
	String s = "";

	// Format the output.
	s += days + "d ";
	s += hours + "h ";
	s += minutes + "m";

	return s;

}

   // Scales a 0-1000000 internal stat value down into the caller's requested percentage range.
   // Example: getHappinessAmount(100) returns happiness as a 0-100 percentage for UI display.
   public final int getHungerAmount(int percentage)
   {
	   // stat * percentage stays within int only for a percentage up to 2147.
	   return (hunger * percentage) / 1000000;
   }

   public final int getHappinessAmount(int percentage)
   {
	   return (happiness * percentage) / 1000000;
   }
   
   public final int getStrengthAmount(int percentage)
   {
	   return (strength * percentage) / 1000000;
   }
   
   public final int getHygieneAmount(int percentage)
   {
	   return (hygiene * percentage) / 1000000;
   }
   
   public final int getHealthAmount(int percentage)
   {
	   return (health * percentage) / 1000000;
   }  
   
   // Direct stat changes in percent, used when an item is applied.
   public final void boostHealth(int num)
   {
	      // num is in percent, so boostHealth(25) adds 250000.
	      health += ((1000000 * num) / 100);
	      if (health > 1000000)
	      {
	    	  health = 1000000;
	      }
	   updateState();
   }
    
   public final void reduceHunger(int num)
   {
	      hunger -= ((1000000 * num) / 100);
	      if (hunger < 0)
	      {
	    	  hunger = 0;
	      }
	   updateState();
   }
   
   public final void boostStrength(int num)
   {
	      strength += ((1000000 * num) / 100);
	      if (strength > 1000000)
	      {
	    	  strength = 1000000;
	      }
	   updateState();
   }  
      
   public final void boostHygiene(int num)
   {
	      hygiene += ((1000000 * num) / 100);
	      if (hygiene > 1000000)
	      {
	    	  hygiene = 1000000;
	      }
	   updateState();
   }
     
   public final void boostHappiness(int num)
   {
	      happiness += ((1000000 * num) / 100);
	      if (happiness > 1000000)
	      {
	    	  happiness = 1000000;
	      }
	   updateState();
   }
     
   // Returns how many seconds remain until this egg hatches, based on the last simulation time.
   public final int getSecondsUntilHatch()
   {
	   // This goes negative once hatched; it is only meaningful while isHatched() is false.
	   return (int)((this.hatchTime - this.lastSimTime) / 1000);
   }
   
   public final boolean isHatched()
   {
	   // This compares against lastSimTime rather than the clock, so hatching only shows at the
	   // next tick. After reset() lastSimTime is 0, and the egg stays unhatched until the ticker
	   // runs.
	   if (lastSimTime >= hatchTime)
	   {
		   return true;
	   }
	   else
	   {
		   return false;
	   }
	   
   }

   // Saves and stops the simulation; on the next load the time spent suspended is skipped.
   public final void suspend()
   {
	   // clockPending is saved as true, so the next load shifts all timestamps across the
	   // suspended time instead of replaying it.
	   clockPending = true;
	   saveState();
	   stopTicking();
   }
  
   public final int getMoney()
   {
	   return money;
   }
   
   public final void addMoney(int num)
   {
	   money += num;
   }
   
   public final void buyItem(int num, int costOfItem)
   {
	   money -= costOfItem;
	   itemCounts[num] += 1;
   }
   
   public final int getItemCount(int itemIndex)
   {
	   return itemCounts[itemIndex];
   }
   
   public final int getItemCountByName(String itemName)
   {
	   for (int i = 0; i < itemCounts.length; i++)
	   {
		   if (itemCounts[i] > 0)
		   {
			   ShopItem si = (ShopItem)resources.shopItems.elementAt(i);
		
			   // Names match ignoring case and surrounding spaces. Only owned kinds are checked,
			   // and the first match wins.
			   if (si.name.toLowerCase().trim().equals(itemName.toLowerCase().trim()))
			   {
				   return itemCounts[i];
			   }
			   
		   }
		   
	   }
	   
	   return 0;
   }
   
   public final ShopItem getItemByIndex(int index)
   {
	   // index counts owned kinds only. With items owned at slots 3 and 7, index 0 is slot 3 and
	   // index 1 is slot 7. Returns null past the last owned kind.
	   int dex = 0;
	   
	   for (int i = 0; i < itemCounts.length; i++)
	   {
		   if (itemCounts[i] > 0)
		   {
			   
			   dex++;
			   
			   if (dex - 1 == index)
			   {
				   return (ShopItem)resources.shopItems.elementAt(i);
			   }
			   
		   }
		   
		   
	   }	
	   
	   return null;   
   }
   
   public final int getItemSlot(int index)
   {
	   // A miss returns 0, the same value as slot 0.
	   int dex = 0;
	   
	   for (int i = 0; i < itemCounts.length; i++)
	   {
		   if (itemCounts[i] > 0)
		   {
			   
			   dex++;
			   
			   if (dex - 1 == index)
			   {
				   return i;
			   }
			   
		   }
		   
		   
	   }	
	   
	   // not found
	   return 0;   
   }   
   
   public final int getOwnedItemKinds()
   {
	   int kinds = 0;
	   
	   for (int i = 0; i < itemCounts.length; i++)
	   {
		   if (itemCounts[i] > 0)
		   {   
			   kinds++;
		   }
	   }
	   
	   return kinds;
	   
   }
   
   public final int useItem(int index)
   {
	   ShopItem si = getItemByIndex(index);
	   int slot = getItemSlot(index);
	   
	   // Non-consumable items keep their count and give no boost.
	   if (itemCounts[slot] > 0 && si.consumable == true)
	   {
		   itemCounts[slot] -= 1;
		   
		   // Applying the item's stat bonuses for each of the five stats.
		   boostHealth(si.healthBoost);
		   boostStrength(si.strengthBoost);
		   boostHygiene(si.hygieneBoost);
	       boostHappiness(si.happinessBoost);
	       reduceHunger(si.hungerReduction);
	       
	   }
	
	   updateState();
	      // Returns how many of that item remain after use.
	      return itemCounts[slot];
   }
   
   public final void startTicking()
   {
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
   }
   
   public final void stopTicking()
   {
	   thread = null;
   }

   public final void run()
   {   
	   Thread thisThread = Thread.currentThread();
		
	   while (thread == thisThread)
	   {
		   if (paused == false)
		   {
			   // lastSimTime is set before the tick, so hatching and the offline replay both
			   // measure from this tick.
			   lastSimTime = System.currentTimeMillis();
               
			   // Each wake-up of this thread represents one in-game tick.
               simulateOnce();	   
               
	           if (resources.autoGc)
	        	   System.gc();
	           
		   }
		   
		   try 
		   {
		   // The thread sleeps even while paused. stopTicking() only takes effect once the current
		   // sleep of up to 20 s ends.
		   Thread.sleep(tickInterval);
		   } catch (InterruptedException ex){}
	   }
	   
   }
   
   // Serializes the full simulation state into a flat byte array for RecordStore persistence.
   // Field order here MUST match fromBytes() exactly, or existing saves will fail to load.
   public final byte[] toBytes()
   {
	   ByteArrayOutputStream bas = new ByteArrayOutputStream();
	   DataOutputStream os = new DataOutputStream(bas);

	   try
	   {

	   os.writeUTF(name);
	   os.writeInt(age);
	   os.writeInt(gender);
	   os.writeInt(weight);
	   os.writeInt(happiness);
	   os.writeInt(hunger);
	   os.writeInt(hygiene);
	   os.writeInt(strength);
	   os.writeInt(health);
	   os.writeLong(bornTime);
	   os.writeLong(lastSimTime);
	   os.writeLong(hatchTime);
	   os.writeBoolean(clockPending);
	   os.writeBoolean(firstFeedingDone);
	   os.writeInt(money);
	   
	    // Exactly 40 counts are written, matching the array size and the fixed count read back in
	    // fromBytes().
	    for (int i = 0; i < 40; i++)
	    {
	    	os.writeInt(itemCounts[i]);    	
	    }    
	   
	   }
	   catch (Exception ex)
	   {
		   
	   }
	   
	   return bas.toByteArray();
	   
   }
   
   public final void fromBytes(byte[] theBytes)
   {
	   // A null array leaves every field, including lastSimTime, unchanged, and no replay happens.
	   if (theBytes == null)
	   {
		   return;
	   }   
	   
	   ByteArrayInputStream bas = new ByteArrayInputStream(theBytes);
	   DataInputStream is = new DataInputStream(bas);

	   try
	   {
	     name = is.readUTF();
	     age = is.readInt();
	     gender = is.readInt();
	     weight = is.readInt();
	     happiness = is.readInt();
	    hunger = is.readInt();
	    hygiene = is.readInt();
	   strength = is.readInt();
	   health = is.readInt();
	   bornTime = is.readLong();
	   lastSimTime = is.readLong();
	   hatchTime = is.readLong();
	   clockPending = is.readBoolean();
	   firstFeedingDone  = is.readBoolean();
	   money = is.readInt();
	    // The array is replaced before reading, so a record that ends within the counts leaves the
	    // rest at zero. A record that ends earlier keeps the previous values of the unread fields,
	    // because the exception is swallowed.
	    itemCounts = new int[40];
	    for (int i = 0; i < 40; i++)
	    {
	    	itemCounts[i] = is.readInt();    	
	    }
	    
	    
	   }
	   catch (Exception ex)
	   {
		   
	   }
	   
	      if (resources.debugLog)
	          resources.log(this.toString(), false);
	   
	      if (clockPending)
	      {
	    	  // Skip the time spent suspended by shifting all timestamps forward by it.
	    	  long diff = (System.currentTimeMillis() - lastSimTime);
	    	  bornTime += diff;
	    	  lastSimTime += diff;
	    	  hatchTime += diff;
	    	  
		      // After the shift lastSimTime equals the current time, so the replay below finds
		      // almost no elapsed time. A suspended pet loses nothing, while a pet closed without
		      // suspend() has its missed ticks replayed.
		      clockPending = false;
	      }
	    
	    // Eggs are not replayed; only a pet with a chosen gender catches up on missed ticks.
	    if (gender != -1)
	    {
	       // Offline fast-forward: replay the ticks missed since the last simulation.
	       long diff = System.currentTimeMillis() - lastSimTime;
	       if (diff >= tickInterval)
	       {
	           // Example: 10 minutes away gives 600000 / 20000 = 30 ticks, replayed from the old
	           // lastSimTime so each tick gets its own day or night rate.
	           simulate( (int)(diff / tickInterval), lastSimTime);
	       }
	    }
	      
	    // Setting lastSimTime to the current time can make isHatched() true at once if the hatch
	    // time passed while the app was closed.
	    lastSimTime = System.currentTimeMillis();

   }

   public final void loadState()
   {

      if (resources.debugLog)
           resources.log("PetSimulation.load()", false);
   	   	
   	  try
   	  {
   		// Without a record the constructor defaults stay in place.
   		if (RecordStoreUtil.hasRecordStore("simdata"))
   		{
   			byte[] theBytes = RecordStoreUtil.loadBytes("simdata");
   			this.fromBytes(theBytes);
   		}		  

   	  }
   	  catch (Exception ex)
   	  {
   		  ex.printStackTrace();
   	  }
   }
   
   public final void saveState()
   {

     if (resources.debugLog)
           resources.log("PetSimulation.save()", false);

     try
   	   {
            // Uses the same store name as loadState(); changing only one of them loses the saved
            // pet.
            RecordStoreUtil.saveBytes(this.toBytes(),"simdata");
   	   }
   	   catch (Exception ex)
   	   {
   		   ex.printStackTrace();
   	   }
   }
   
   public final String toString()
   {
		String s = "Name: " + name + "\n" + 
					"Age: " + age + "\n" + 		            
					"Gender: " + gender + "\n" + 		            					
					"Weight: " + weight + "\n" + 		            
					"Happiness: " + happiness + "\n" + 		            
					"Hunger: " + hunger + "\n" + 		            
					"Strength: " + strength + "\n" + 		            					
					"Health: " + health + "\n" + 		            
					"Born @ " + bornTime + "\n" + 		            					
					"Hatched @ " + hatchTime + "\n" + 		            										
					"Last Sim @ " + lastSimTime + "\n" +   	 	       		    
					"HadFirstFeeding: " + firstFeedingDone + "\n" +     					
					"Money: " + money;
   
		return s;
   }
   
   public final boolean isBorn()
   {
	   // Born means a gender has been chosen. This is separate from isHatched(), which only
	   // compares times.
	   if (gender == -1)
	   {
		   return false;
	   }
	   else
	   {
		   return true;
	   }
   }

   
   
   
}
